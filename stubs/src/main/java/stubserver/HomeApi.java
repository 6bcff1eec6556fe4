/*
 * Part of the backend stand-in (see StubServer): home page, account menu, location upload, push, version, object collection and location pages.
 */
package stubserver;

class HomeApi {

	static void register(StubServer s) {
	}
}
