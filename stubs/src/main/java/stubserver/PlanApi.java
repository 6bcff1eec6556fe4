/*
 * Part of the backend stand-in (see StubServer): work plans, business forms, the work diary and the shopping guide pages.
 */
package stubserver;

class PlanApi {

	static void register(StubServer s) {
	}
}
