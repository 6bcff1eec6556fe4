/*
 * Part of the backend stand-in (see StubServer): customer visits (classic and fork), objects and their photos.
 */
package stubserver;

class VisitApi {

	static void register(StubServer s) {
	}
}
