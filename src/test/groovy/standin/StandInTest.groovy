package standin

import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll

/**
 * Starts the stand-in server before a test class, which points the library's base URL at it, and
 * stops it afterwards.
 */
abstract class StandInTest {

    static StandInServer server

    @BeforeAll
    static void startServer() {
        server = StandInServer.start()
    }

    @AfterAll
    static void stopServer() {
        server.stop()
    }
}
