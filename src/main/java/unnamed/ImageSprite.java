/*
 * Loads an image from a resource path, adding a leading slash if absent, and copies its size into
 * the inherited width and height fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite {
    public Image image;

    public ImageSprite() {
    }

    public ImageSprite(final Resource resource) {
        String path = MediaRenderer.toJavaString(resource);
        if (path.charAt(0) != '/') {
            path = '/' + path;
        }
        try {
            this.image = Image.createImage(path);
        }
        catch (Exception ex) {}
        if (this.image != null) {
            super.width = (short)this.image.getWidth();
            this.height = (short)this.image.getHeight();
        }
    }

    public final Image getImage() {
        return this.image;
    }
}
