/*
 * Part of the backend stand-in (see StubServer): clock-in, attendance records and appeals.
 */
package stubserver;

class AttendanceApi {

	static void register(StubServer s) {
	}
}
