/*
 * Checks the request calls of LEGOIDCommLayer against the test service. For game paths, the
 * service answers with the request it received, so each test reads back the method, query, headers
 * and body that were sent. The cases cover GET, form POST, raw POST and multipart POST, non-200
 * answers, cookies carried to later requests, a connection timeout, null URLs, cancellation, and a
 * change of callback names. Game messages are awaited in arrival order, so an unexpected extra
 * message fails the next await.
 */
package com.ALNOLIN.UCL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RequestsTest extends UnityHost {

    @Test
    public void getAnswersTheBody() throws Exception {
        // Without a configuration load, the experience is UnityHost's LEGO_ANDROID_API default,
        // appended with '&' after the query already in the URL.
        comm.MakeGetRequest(service.url("game/scores?level=3"), "application/json");
        assertTrue(await(CALLBACK_TYPES.GET_REQUEST_UPDATE).startsWith(
                "GET /game/scores?level=3&experience=LEGO_ANDROID_API\nContent-Type: application/json\n"));
    }

    @Test
    public void non200AnswersFailWithTheCode() throws Exception {
        // The status query makes the service answer with code 500. Each of the four request kinds
        // must report that code in its own failed slot.
        String failed = "Error in response with message ResponseCode: 500";
        comm.MakeGetRequest(service.url("game/scores?status=500"), "");
        assertTrue(await(CALLBACK_TYPES.GET_REQUEST_FAILED).startsWith(failed));
        // A count of zero with empty arrays sends a form with no fields.
        comm.MakePostRequest(service.url("game/scores?status=500"), "", 0, new String[0], new String[0]);
        assertTrue(await(CALLBACK_TYPES.POST_REQUEST_FAILED).startsWith(failed));
        comm.MakeGenericPostRequest(service.url("game/save?status=500"), "", new byte[0]);
        assertTrue(await(CALLBACK_TYPES.GENERIC_POST_REQUEST_FAILED).startsWith(failed));
        // Each count comes before its arrays. Here there are 0 fields (names, values), then 0
        // files (names, sizes, contents, content types).
        comm.MakePostFileRequest(service.url("game/upload?status=500"), "", 0, new String[0], new String[0],
                0, new String[0], new int[0], new String[0], new String[0]);
        assertTrue(await(CALLBACK_TYPES.POST_FILE_REQUEST_FAILED).startsWith(failed));
    }

    @Test
    public void formPostSendsUrlEncodedValues() throws Exception {
        // The 2 is the number of name/value pairs taken from the two arrays, in order.
        comm.MakePostRequest(service.url("game/scores"), "application/x-www-form-urlencoded", 2,
                new String[] {"name", "note"}, new String[] {"Ann B", "a&b=c"});
        String body = await(CALLBACK_TYPES.POST_REQUEST_UPDATE);
        assertTrue(body.startsWith("POST /game/scores?experience=LEGO_ANDROID_API\n"
                + "Content-Type: application/x-www-form-urlencoded\n"));
        // The blank line separates the echoed headers from the body. In the encoded form, a space
        // becomes '+', '&' becomes %26 and '=' becomes %3D, and the pairs are joined by '&'.
        assertTrue(body.endsWith("\n\nname=Ann+B&note=a%26b%3Dc"));
    }

    @Test
    public void rawPostSendsTheBytes() throws Exception {
        comm.MakeGenericPostRequest(service.url("game/save"), "application/octet-stream", "raw data".getBytes());
        String body = await(CALLBACK_TYPES.GENERIC_POST_REQUEST_UPDATE);
        assertTrue(body.startsWith("POST /game/save?experience=LEGO_ANDROID_API\nContent-Type: application/octet-stream\n"));
        assertTrue(body.endsWith("\n\nraw data"));
    }

    @Test
    public void multipartPostSendsEachFieldAndFile() throws Exception {
        // One field (title=Castle) is followed by two files. Each file gets a name, a size, its
        // content and a content type, and the sizes 6 and 2 are the lengths of "bricks" and "{}".
        comm.MakePostFileRequest(service.url("game/upload"), "", 1, new String[] {"title"}, new String[] {"Castle"},
                2, new String[] {"a.txt", "b.json"}, new int[] {6, 2}, new String[] {"bricks", "{}"},
                new String[] {"text/plain", "application/json"});
        String body = await(CALLBACK_TYPES.POST_FILE_REQUEST_UPDATE);
        assertTrue(body.contains("Content-Disposition: form-data; name=\"title\"\r\n\r\nCastle\r\n"));
        // Each file part is named images plus its index from 0. Its Content-Type header has no
        // space after the colon.
        assertTrue(body.contains("name=\"images0\"; filename=\"a.txt\"\r\nContent-Type:text/plain\r\n\r\nbricks\r\n"));
        // The boundary is read from the echoed Content-Type header: it runs from just after the 9
        // characters of "boundary=" to the end of that line. The test needs it to check the
        // closing delimiter.
        String boundary = body.substring(body.indexOf("boundary=") + 9, body.indexOf('\n', body.indexOf("boundary=")));
        assertTrue(body.endsWith("name=\"images1\"; filename=\"b.json\"\r\nContent-Type:application/json\r\n\r\n{}\r\n--"
                + boundary + "--\r\n"));
    }

    @Test
    public void answeredCookiesAreSentWithLaterRequests() throws Exception {
        configure();
        // The setcookie query makes the service answer with Set-Cookie team=red (%3D decodes to
        // '='). The POST that follows must then carry that cookie in its Cookie header.
        comm.MakeGetRequest(service.url("game/join?setcookie=team%3Dred"), "");
        await(CALLBACK_TYPES.GET_REQUEST_UPDATE);
        comm.MakePostRequest(service.url("game/scores"), "", 0, new String[0], new String[0]);
        assertTrue(await(CALLBACK_TYPES.POST_REQUEST_UPDATE).contains("\nCookie: team=red\n"));
    }

    @Test
    public void connectionNeverTakenTimesOutAfterTheSetTimeout() throws Exception {
        // A server that never accepts, its queue filled so that a further connection is never taken.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The sockets are kept open until the finally block, so the listen queue stays full for
        // the whole request.
        List<Socket> queued = new ArrayList<>();
        try {
            // The loop makes up to 8 connects, each with a 100 ms limit. It stops at the first
            // connect that fails, because by then the queue is full.
            for (int k = 0; k < 8; k++) {
                Socket socket = new Socket();
                queued.add(socket);
                try {
                    socket.connect(server.getLocalSocketAddress(), 100);
                } catch (IOException full) {
                    break;
                }
            }
            // The timeout drops from UnityHost's 60000 ms to 300 ms, so the failure comes quickly
            // and begins with the timeout text, not the generic response error.
            comm.SetTimeout(300);
            comm.MakeGetRequest("http://127.0.0.1:" + server.getLocalPort() + "/game/scores", "");
            assertTrue(await(CALLBACK_TYPES.GET_REQUEST_FAILED).startsWith("Connection timed out"));
        } finally {
            // Each queued socket is closed, including the last one, whose connect may have failed.
            for (Socket socket : queued) {
                socket.close();
            }
            server.close();
        }
    }

    @Test
    public void nullUrlSendsNothing() throws Exception {
        // A null URL on any of these three calls must produce no message at all, not even a
        // failure.
        comm.MakeGetRequest(null, "");
        comm.MakePostRequest(null, "", 0, new String[0], new String[0]);
        comm.MakeGenericPostRequest(null, "", new byte[0]);
        assertNoMessage();
    }

    @Test
    public void cancelAllCancelsTheRawPost() throws Exception {
        // The service holds its answer for 1000 ms, so the cancel arrives while the request is
        // still in flight.
        service.delayMillis = 1000;
        comm.MakeGenericPostRequest(service.url("game/save"), "", "raw data".getBytes());
        comm.LEGOIDCancelAllRequests();
        assertEquals("request cancelled", await(CALLBACK_TYPES.CANCEL_GENERIC_POST_REQUEST));
        // After the cancel message, no later update or failure for that POST may reach the game.
        assertNoMessage();
    }

    @Test
    public void laterResultsGoToTheNewCallbackObjectAndNames() throws Exception {
        // Both the target object and every slot name are replaced: results now go to "Menu", with
        // each slot's name prefixed by "On".
        comm.SetUpCallbackParameters("Menu", names("On"));
        comm.MakeGetRequest(service.url("game/scores"), "");
        assertTrue(await("Menu", "OnGET_REQUEST_UPDATE").startsWith("GET /game/scores"));
    }
}
