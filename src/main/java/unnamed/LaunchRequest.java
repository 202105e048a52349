/*
 * Wraps a single Resource, created together with the request.
 */
package unnamed;

public final class LaunchRequest
{
	public Resource value = new Resource();
}
