/*
 * Part of the backend stand-in (see StubServer): the web modules' pages and the page photo upload.
 */
package stubserver;

class WebApi {

	static void register(StubServer s) {
	}
}
