/*
 * Drives the radio activity under Robolectric against a StandInServer that serves files from a
 * temporary folder, with radio.url pointed at it before each test. Each test writes the files it
 * needs (the mountpoint list, the now-playing XML, album art, or a named pipe for the stream),
 * opens the screen, clicks its buttons and then polls with until, because the activity loads and
 * plays on its own threads. Stream requests are counted from the server's request log and
 * buffering is read from the latest dialog, so a test can tell a first play from a replay.
 */
package apps.VirginRadio;

import static com.norvavex.vmlive.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The radio screen, against the stand-in host that radio.url points at. */
@RunWith(RobolectricTestRunner.class)
public class VirginRadioTest {
    /**
     * Request path of the audio stream; without its leading slash it is also where the pipe is
     * made under the served folder, and the mountpoint file lists it as live/vm.aac.
     */
    private static final String STREAM = "/live/vm.aac";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    /**
     * Read by the feeder thread and cleared on the test thread, hence volatile; once it is false
     * the feeder leaves both loops the next time it checks.
     */
    private volatile boolean feeding = true;

    @Before
    public void startTheHost() throws Exception {
        server = new StandInServer(folder.getRoot().toPath());
        // Set before any activity is built, so the radio reads this host.
        System.setProperty("radio.url", server.url());
        // The port is cut from the server URL by the greedy .*: pattern, which drops everything
        // through the last colon: a URL ending in :4567 leaves 4567.
        serve("streaming/virgin_mobile/live/vm_mountpoint.xml", "<mountpoints><mount>live/vm.aac</mount><server>"
                + "<ip>127.0.0.1</ip><ports><port>" + server.url().replaceFirst(".*:", "") + "</port></ports></server></mountpoints>");
    }

    @After
    public void stopTheHost() {
        feeding = false;
        // feeding is cleared first so the feeder ends instead of opening the pipe again after the
        // server is gone.
        server.stop();
    }

    /**
     * Writes content at name relative to the folder root, which is the path the server answers
     * under, creating parent folders first.
     */
    private void serve(String name, String content) throws Exception {
        Path file = folder.getRoot().toPath().resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    private void serveNowPlaying() throws Exception {
        serve("player_pages/nowplaying/vm_live_justpld.xml", "<nowplaying><property name=\"cue_title\">Blue Sky</property>"
                + "<property name=\"track_artist_name\">The Tides</property><property name=\"track_album_name\">Open Water</property></nowplaying>");
    }

    /** The stream: a pipe that is fed for as long as the test runs, as a live stream flows. */
    private void serveTheStream() throws Exception {
        Path stream = folder.getRoot().toPath().resolve(STREAM.substring(1));
        Files.createDirectories(stream.getParent());
        // mkfifo makes a named pipe, so a reader gets fresh bytes for as long as it reads; a
        // non-zero exit fails the test, and the command must exist on the machine.
        assertEquals(0, new ProcessBuilder("mkfifo", stream.toString()).start().waitFor());
        Thread feeder = new Thread(() -> {
            while (feeding) {
                // Opening the pipe for writing blocks until the player opens it for reading.
                try (OutputStream out = Files.newOutputStream(stream)) {
                    while (feeding) {
                        // 4096 zero bytes every 20 ms, about 200 KB a second.
                        out.write(new byte[4096]);
                        out.flush();
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    // the player let go of the stream: wait for the next one
                }
            }
        });
        // Daemon, so a feeder still blocked on opening the pipe does not keep the JVM alive after
        // the tests.
        feeder.setDaemon(true);
        feeder.start();
    }

    private VirginRadio open() throws Exception {
        VirginRadio radio = Robolectric.buildActivity(VirginRadio.class).setup().get();
        // The text view is filled whether the now-playing lookup works or fails, so this waits for
        // that lookup to end.
        until("now playing", () -> ((TextView) radio.findViewById(R.id.textView1)).getText().length() > 0);
        return radio;
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private long streamRequests() {
        // Counts exact matches only, so a request for any other path never adds to it.
        return server.requests.stream().filter(STREAM::equals).count();
    }

    private static boolean buffering() {
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // True only while the latest dialog is a showing ProgressDialog with the buffering
        // message; a latest dialog of another class would throw on the cast.
        return dialog != null && dialog.isShowing() && "Buffering: Please Wait.".equals(shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void showsWhatPlaysNowAndItsArt() throws Exception {
        serveNowPlaying();
        // The art is looked up by album name with the space made an underscore, Open Water
        // becoming Open_Water.gif; any image will do, so the logo file is copied there.
        Files.copy(Paths.get("src/main/res/drawable/logo.png"), folder.newFolder("album_art").toPath().resolve("Open_Water.gif"));
        VirginRadio radio = open();
        assertEquals("Blue Sky - The Tides (Open Water)", ((TextView) radio.findViewById(R.id.textView1)).getText().toString());
        assertTrue(radio.findViewById(R.id.buyBtn).isEnabled());
        assertEquals(R.drawable.buy, image(radio.findViewById(R.id.buyBtn)));
        assertTrue(server.requests.contains("/album_art/Open_Water.gif"));
        // Once the art is loaded, the image view no longer shows the logo it starts with.
        assertNotEquals(R.drawable.logo, image(radio.findViewById(R.id.imgView)));
    }

    @Test
    public void withNothingToReadShowsAConnectionError() throws Exception {
        // No now-playing file is served, so the lookup fails.
        VirginRadio radio = open();
        assertEquals("Connection Error", ((TextView) radio.findViewById(R.id.textView1)).getText().toString());
        assertFalse(radio.findViewById(R.id.buyBtn).isEnabled());
        assertEquals(R.drawable.buyoff, image(radio.findViewById(R.id.buyBtn)));
        assertEquals(R.drawable.logo, image(radio.findViewById(R.id.imgView)));
    }

    /** Opens the radio and plays the stream with the middle button. */
    private ImageButton play() throws Exception {
        serveTheStream();
        ImageButton button = open().findViewById(R.id.ctrBtn);
        button.performClick();
        // The button shows stop as soon as it is clicked, before the stream opens.
        assertEquals(R.drawable.stop, image(button));
        // One stream request and no buffering dialog means the first play has started.
        until("the stream to play", () -> streamRequests() == 1 && !buffering());
        return button;
    }

    /** The stream was opened once more and plays; the button then stops it, so no stream is left behind. */
    private void playsAgainAndStops(ImageButton button) throws Exception {
        // Two requests, because play() already counted the first.
        until("the stream to play again", () -> streamRequests() == 2 && !buffering());
        assertEquals(R.drawable.stop, image(button));
        button.performClick();
        assertEquals(R.drawable.play, image(button));
    }

    @Test
    public void playsTheStreamFromTheMountpointAndStops() throws Exception {
        ImageButton button = play();
        // Stop, then play once more, which opens the stream a second time.
        button.performClick();
        assertEquals(R.drawable.play, image(button));
        button.performClick();
        playsAgainAndStops(button);
    }

    @Test
    public void aStreamThatCantBeOpenedIsRetriedWhileBuffering() throws Exception {
        VirginRadio radio = open();
        // The stream path does not exist yet, so each open fails and the radio keeps asking while
        // the buffering dialog shows.
        radio.findViewById(R.id.ctrBtn).performClick();
        until("a retry", () -> streamRequests() >= 2 && buffering());
        // Making the pipe now lets the next retry succeed, which closes the dialog; the last click
        // stops the player.
        serveTheStream();
        until("the stream to play", () -> !buffering());
        radio.findViewById(R.id.ctrBtn).performClick();
    }

    @Test
    public void aPlaylistThatCantBeReadIsToldToTheUser() throws Exception {
        // Without the mountpoint list the radio cannot learn where the stream is.
        Files.delete(folder.getRoot().toPath().resolve("streaming/virgin_mobile/live/vm_mountpoint.xml"));
        open().findViewById(R.id.ctrBtn).performClick();
        until("the user to be told", () -> "There was a problem retrieving the playlist".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCallStopsThePlayerAndIdlePlaysAgain() throws Exception {
        ImageButton button = play();
        TelephonyManager phone = (TelephonyManager) button.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing stops playback at once; going idle starts it again, which opens the stream a
        // second time.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(R.drawable.play, image(button));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        playsAgainAndStops(button);
    }

    @Test
    public void buyAndShareOpenTheStoreAndTheTweetForTheSong() throws Exception {
        serveNowPlaying();
        VirginRadio radio = open();
        radio.findViewById(R.id.buyBtn).performClick();
        Intent buy = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // Buy opens a store search for artist and title: spaces inside each name become + and the
        // separator between them is %20-%20.
        assertEquals("http://www.amazon.com/gp/aw/s/ref=is_r_i_4?i=digital-music&k=The+Tides%20-%20Blue+Sky", buy.getDataString());
        radio.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // Share opens a tweet whose text is encoded the same way, with the apostrophe as %27; only
        // its start is checked.
        assertTrue(share.getDataString().startsWith("http://twitter.com/intent/tweet?source=webclient&text=I%27m%20Listening%20to%20The+Tides%20-%20Blue+Sky%20on%20"));
    }
}
