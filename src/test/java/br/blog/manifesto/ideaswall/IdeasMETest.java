/*
 * Drives the IdeasME MIDlet end to end: each test starts a local ideas server seeded with ideas
 * for alice and bob (carol has none), writes a JAD whose Ideas-Host carries that server's port,
 * resets the IdeasClient instance and launches the MIDlet headless. Helpers act as the user by
 * setting field values and calling commandAction with the command the screen would fire. Screen
 * changes arrive asynchronously, so every step polls the current Displayable before it checks or
 * acts. Results are checked on the MIDlet's screens and lists, and also by asking the server over
 * HTTP with Basic auth. Saved logins live in a record store under a temporary user.home, and
 * tearDown deletes that store so each test begins with no saved login.
 */
package br.blog.manifesto.ideaswall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import com.sun.net.httpserver.HttpServer;

import ideasserver.IdeasServer;

/**
 * Runs IdeasME in MicroEmulator's headless host, in this JVM, against the ideas server stand-in,
 * and acts as the host does when a user picks a command.
 */
public class IdeasMETest {

    /**
     * Lies in the temporary home; setUp rewrites it for each test and the host reads it on every
     * start().
     */
    private static File jad;

    /**
     * A new server on a new free port for each test, which is why the JAD is rewritten before
     * start().
     */
    private HttpServer server;

    /**
     * The MIDlet from the latest start(); a second start() in a test replaces it.
     */
    private IdeasME midlet;

    @BeforeClass
    public static void keepRecordStoresInATemporaryFolder() throws Exception {
        // the host keeps record stores in files under user.home
        File home = Files.createTempDirectory("ideasme").toFile();
        // Set once, before any start(), so every record store of every test lands in this folder.
        System.setProperty("user.home", home.getPath());
        jad = new File(home, "IdeasME.jad");
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; carol can log in but owns no ideas, which the no-tags case
        // needs.
        server = IdeasServer.start(0, "alice:secret", "bob:pw", "carol:pw");
        // Status 1 ideas are the ones the to-do tag view lists: for home that is Buy milk and Call
        // mom, and work has none, so that view leaves work out; the all-tags view lists every
        // idea.
        post("alice:secret", "idea=Buy%20milk&priori=1&status=1&tags=home");
        post("alice:secret", "idea=Fix%20bike&priori=0&status=3&tags=home");
        post("alice:secret", "idea=Old%20report&priori=2&status=3&tags=work");
        post("alice:secret", "idea=Call%20mom&priori=0&status=1&tags=home");
        post("bob:pw", "idea=Plant%20roses&priori=0&status=1&tags=garden");
        // The JAD names IdeasME as the MIDlet and carries this run's server URL as Ideas-Host.
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: IdeasWall, , br.blog.manifesto.ideaswall.IdeasME\n"
                + "MIDlet-Name: IdeasWall\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\n"
                + "Ideas-Host: http://localhost:" + server.getAddress().getPort() + "/\n");
        out.close();
        // The client from getInstance is reset here, so a login, ideas or tags held by an earlier
        // test can't show up in this one.
        IdeasClient client = IdeasClient.getInstance();
        client.user = "";
        client.password = "";
        client.ideas = null;
        client.tags = null;
        // Comes last, so the MIDlet starts against the fresh JAD, the seeded server and the
        // cleared client.
        start();
    }

    @After
    public void tearDown() throws Exception {
        try {
            // Without this the next test would start logged in, and startLoggedIn expects the
            // 'Login failed.' alert first.
            RecordStore.deleteRecordStore("ideas.login");
        } catch (RecordStoreNotFoundException ex) {
            // no login was saved
        }
        server.stop(0);
    }

    private void start() {
        // Runs the host in this JVM with record stores in files and the system class loader, so
        // the MIDlet's classes are the very ones this test references.
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system",
            IdeasME.class.getName(), "--propertiesjad", jad.getPath()});
        // The cast holds only because of the system app class loader; under a separate loader the
        // same class name would be a different class and the cast would fail.
        midlet = (IdeasME) MIDletBridge.getCurrentMIDlet();
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private void waitFor(Displayable screen) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s, then asserts, so a timeout reports the
        // screen actually shown.
        for (int i = 0; i < 100 && current() != screen; i++) {
            Thread.sleep(100);
        }
        assertSame(screen, current());
    }

    /** Waits for the alert titled so, then dismisses it as the user does. */
    private void dismissAlert(String title) throws Exception {
        // Same 10 s poll, but for any Alert; the title check then tells a wrong alert apart.
        for (int i = 0; i < 100 && !(current() instanceof Alert); i++) {
            Thread.sleep(100);
        }
        Alert alert = (Alert) current();
        assertEquals(title, alert.getTitle());
        // The listener is reached through reflection with setAccessible; calling it with
        // DISMISS_COMMAND does what the host does when the user dismisses the alert.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(alert)).commandAction(Alert.DISMISS_COMMAND, alert);
    }

    private void logIn(String user, String password) throws Exception {
        midlet.getUserField().setString(user);
        midlet.getPassField().setString(password);
        // The outcome appears asynchronously, so callers follow this with waitFor or dismissAlert.
        midlet.commandAction(midlet.getOkCommand(), midlet.getLoginForm());
    }

    /** From a start with no saved login to the Main menu. */
    private void startLoggedIn() throws Exception {
        // A start with no saved login shows 'Login failed.' before it shows the login form.
        dismissAlert("Login failed.");
        waitFor(midlet.getLoginForm());
        logIn("alice", "secret");
        waitFor(midlet.getMain());
    }

    private static String[] strings(Choice list) {
        String[] strings = new String[list.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = list.getString(i);
        }
        return strings;
    }

    private void select(List list, String row) {
        // Picks the row by its text; a text not in the list gives index -1, which setSelectedIndex
        // refuses with an exception; SELECT_COMMAND is what a List fires for a plain select.
        list.setSelectedIndex(java.util.Arrays.asList(strings(list)).indexOf(row), true);
        midlet.commandAction(List.SELECT_COMMAND, list);
    }

    private String http(String login, String method, String path, String data) throws IOException {
        URL url = new URL("http://localhost:" + server.getAddress().getPort() + path);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod(method);
        // Encodes the raw user:password bytes in the platform charset, which for these ASCII
        // logins matches what the server decodes.
        http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes()));
        if (data != null) {
            http.setDoOutput(true);
            OutputStream out = http.getOutputStream();
            out.write(data.getBytes());
            out.close();
        }
        // getInputStream throws IOException when the server answers with an error status, so a
        // refused request fails the test here.
        InputStream in = http.getInputStream();
        // The \A delimiter makes next() return the whole body as one token; an empty body would
        // throw NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private void post(String login, String data) throws IOException {
        http(login, "POST", "/ideas.json", data);
    }

    /** Waits for the server to hold alice's idea with that text. */
    private JSONObject serverIdea(String text) throws Exception {
        // Retries for about 10 s because the MIDlet sends ideas in the background; returns the
        // first of alice's ideas whose text matches exactly.
        for (int i = 0; i < 100; i++) {
            JSONArray ideas = new JSONArray(http("alice:secret", "GET", "/ideas.json", null));
            for (int n = 0; n < ideas.length(); n++) {
                if (ideas.getJSONObject(n).getString("idea").equals(text)) {
                    return ideas.getJSONObject(n);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the server has no idea " + text);
    }

    private void editIdea(int row) throws InterruptedException {
        // The row index counts rows of the ideas list as currently shown, which depends on the tag
        // and view chosen before.
        midlet.getIdeasList().setSelectedIndex(row, true);
        midlet.commandAction(midlet.getItemCommandForIdea(), midlet.getIdeasList());
        waitFor(midlet.getEditIdeaForm());
    }

    private void saveEdit(String text, int status) throws Exception {
        midlet.getIdeaEditTextField().setString(text);
        // Status choice index 0 saves status 1 and index 1 saves status 3, as the server checks in
        // the edit test show.
        midlet.getStatusEditChoiceField().setSelectedIndex(status, true);
        midlet.commandAction(midlet.getSaveEditCmd(), midlet.getEditIdeaForm());
        dismissAlert("Idea Saved");
        waitFor(midlet.getIdeasList());
    }

    private void browse(StringItem tags, String tag) throws InterruptedException {
        // The to-do item goes with the seeTags command and any other item with seeTagsAll, so
        // passing getSeeTagsAllItem opens the view of every idea.
        midlet.commandAction(tags == midlet.getVerTagsItem() ? midlet.getSeeTagsCmd() : midlet.getSeeTagsAllCmd(), tags);
        waitFor(midlet.getTagList());
        select(midlet.getTagList(), tag);
        waitFor(midlet.getIdeasList());
    }

    private void newTag(String tag) throws Exception {
        midlet.commandAction(midlet.getNewTagCmd(), midlet.getNewTagItem());
        waitFor(midlet.getNewTagForm());
        midlet.getNewTagField().setString(tag);
        midlet.commandAction(midlet.getSaveNewTagCmd(), midlet.getNewTagForm());
        // Saving a tag shows the same 'Idea Saved' alert as saving an idea.
        dismissAlert("Idea Saved");
        waitFor(midlet.getMain());
    }

    private void saveNewIdea(String text, int priority) throws Exception {
        // Waits for the form first, so callers may fire the new idea command without waiting
        // themselves.
        waitFor(midlet.getNewIdeaForm());
        midlet.getIdeaField().setString(text);
        midlet.getPrioriField().setSelectedIndex(priority, true);
        midlet.commandAction(midlet.getSaveNewIdea(), midlet.getNewIdeaForm());
        dismissAlert("Idea Saved");
        waitFor(midlet.getMain());
    }

    @Test
    public void startWithoutASavedLoginAndAWrongPasswordShowLoginFailedThenTheLoginForm() throws Exception {
        dismissAlert("Login failed.");
        waitFor(midlet.getLoginForm());
        logIn("alice", "wrong");
        // The second alert shows that a wrong password fails the same way as having no saved
        // login.
        dismissAlert("Login failed.");
        waitFor(midlet.getLoginForm());
    }

    @Test
    public void loginLoadsTheIdeasAndTheNextStartLogsInByItself() throws Exception {
        startLoggedIn();
        assertArrayEquals(new String[]{"home", "work"}, midlet.client.getTags());

        // Clearing the cached ideas means the count after the restart can only come from a fresh
        // load.
        midlet.client.ideas = null;
        // No alert is dismissed after this start, so reaching Main shows the saved login was used
        // on its own.
        start();
        waitFor(midlet.getMain());
        assertEquals(4, midlet.client.ideas.length);

        midlet.commandAction(midlet.getChUserCmd(), midlet.getChangeUserItem());
        waitFor(midlet.getLoginForm());
        logIn("bob", "pw");
        waitFor(midlet.getMain());
        // After the user change only bob's tag is listed, so alice's tags were not kept.
        assertArrayEquals(new String[]{"garden"}, midlet.client.getTags());
    }

    @Test
    public void todoTagsListOnlyTagsWithCreatedIdeasAndBrowseThem() throws Exception {
        startLoggedIn();
        browse(midlet.getVerTagsItem(), "home");
        // Only home holds status 1 ideas, so work is left out of this view.
        assertArrayEquals(new String[]{"home"}, strings(midlet.getTagList()));
        String[] rows = strings(midlet.getIdeasList());
        assertEquals(2, rows.length);
        // Each row is '- ', three letters, two digits and hh:mm, then a newline and the idea text,
        // in the order the server keeps them.
        assertTrue(rows[0], rows[0].matches("- \\w{3} \\d\\d \\d\\d:\\d\\d\nBuy milk"));
        assertTrue(rows[1], rows[1].endsWith("\nCall mom"));

        // Each screen has its own back command: getBackCommand leaves the ideas list and
        // getBackCommand1 the tag list.
        midlet.commandAction(midlet.getBackCommand(), midlet.getIdeasList());
        waitFor(midlet.getTagList());
        midlet.commandAction(midlet.getBackCommand1(), midlet.getTagList());
        waitFor(midlet.getMain());
    }

    @Test
    public void allTagsListEveryTagAndBrowseAllTheirIdeas() throws Exception {
        startLoggedIn();
        browse(midlet.getSeeTagsAllItem(), "work");
        // The all-tags view lists work too, though its only idea has status 3.
        assertArrayEquals(new String[]{"home", "work"}, strings(midlet.getTagList()));
        String[] rows = strings(midlet.getIdeasList());
        assertEquals(1, rows.length);
        assertTrue(rows[0], rows[0].endsWith("\nOld report"));
    }

    @Test
    public void newTagIsOfferedByNewIdeaAndListedOnceInAllTags() throws Exception {
        startLoggedIn();
        newTag("Garden");
        // HOME matches home except in case and is not added again, while Garden keeps its own
        // case, as the expected lists show.
        newTag("HOME");

        midlet.commandAction(midlet.getNewIdeaCmd(), midlet.getNewIdeaItem());
        waitFor(midlet.getNewIdeaForm());
        // Tags made here follow the loaded ones, in the order they were made.
        assertArrayEquals(new String[]{"home", "work", "Garden"}, strings(midlet.getTagField()));
        midlet.commandAction(midlet.getBackCommand3(), midlet.getNewIdeaForm());
        waitFor(midlet.getMain());

        midlet.commandAction(midlet.getSeeTagsAllCmd(), midlet.getSeeTagsAllItem());
        waitFor(midlet.getTagList());
        assertArrayEquals(new String[]{"home", "work", "Garden"}, strings(midlet.getTagList()));
    }

    @Test
    public void aboutShowsTheDescriptionDeveloperAndIconCredit() throws Exception {
        startLoggedIn();
        midlet.commandAction(midlet.getSeeAboutCmd(), midlet.getAboutItem());
        waitFor(midlet.getAboutForm());
        assertEquals(3, midlet.getAboutForm().size());
        assertEquals("Description", midlet.getAboutForm().get(0).getLabel());
        assertEquals("Developer", midlet.getAboutForm().get(1).getLabel());
        assertTrue(((StringItem) midlet.getAboutForm().get(2)).getText().startsWith("http"));
        midlet.commandAction(midlet.getBackCommand5(), midlet.getAboutForm());
        waitFor(midlet.getMain());
    }

    @Test
    public void exitEndsTheMIDlet() throws Exception {
        startLoggedIn();
        midlet.commandAction(midlet.getExitCmd(), midlet.getExitItem());
        // Exit ends the MIDlet and the host falls back to its launcher.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void resumeShowsMainAgainWithoutReloading() throws Exception {
        startLoggedIn();
        midlet.commandAction(midlet.getSeeTagsCmd(), midlet.getVerTagsItem());
        waitFor(midlet.getTagList());
        // Kept to check by identity that resuming doesn't replace the ideas array.
        Idea[] loaded = midlet.client.ideas;
        midlet.pauseApp();
        midlet.startApp();
        waitFor(midlet.getMain());
        // Leaves time for any background reload to happen, so the identity checks would catch one.
        Thread.sleep(300);
        assertSame(loaded, midlet.client.ideas);
        assertSame(midlet.getMain(), current());
    }

    @Test
    public void editSavesTheIdeaAndKeepsTheListInStepWithTheData() throws Exception {
        startLoggedIn();
        browse(midlet.getVerTagsItem(), "home");
        editIdea(0);
        assertEquals("Buy milk", midlet.getIdeaEditTextField().getString());
        assertEquals(1, midlet.getPrioriEditField().getSelectedIndex());
        assertEquals(0, midlet.getStatusEditChoiceField().getSelectedIndex());
        // Index 1 saves status 3, which takes the idea out of the to-do view, leaving only Call
        // mom listed.
        saveEdit("Buy oat milk", 1);
        assertEquals(1, midlet.getIdeasList().size());
        assertTrue(midlet.getIdeasList().getString(0).endsWith("\nCall mom"));
        assertEquals("3", serverIdea("Buy oat milk").getString("status"));

        midlet.commandAction(midlet.getBackCommand(), midlet.getIdeasList());
        waitFor(midlet.getTagList());
        midlet.commandAction(midlet.getBackCommand1(), midlet.getTagList());
        waitFor(midlet.getMain());
        browse(midlet.getSeeTagsAllItem(), "home");
        // The all-tags home view lists Buy oat milk, Fix bike and Call mom, so row 1 is Fix bike,
        // and after its edit all three stay listed.
        editIdea(1);
        assertEquals("Fix bike", midlet.getIdeaEditTextField().getString());
        saveEdit("Fix the bike", 0);
        assertEquals(3, midlet.getIdeasList().size());
        assertTrue(midlet.getIdeasList().getString(1).endsWith("\nFix the bike"));
        assertEquals("1", serverIdea("Fix the bike").getString("status"));
        editIdea(2);
        assertEquals("Call mom", midlet.getIdeaEditTextField().getString());
        // getBackCommand2 leaves the edit form without saving.
        midlet.commandAction(midlet.getBackCommand2(), midlet.getEditIdeaForm());
        waitFor(midlet.getIdeasList());
    }

    @Test
    public void newIdeaIsSentAndListedUnderItsTag() throws Exception {
        startLoggedIn();
        newTag("garden");
        midlet.commandAction(midlet.getNewIdeaCmd(), midlet.getNewIdeaItem());
        waitFor(midlet.getNewIdeaForm());
        // Index 2 is garden, after alice's home and work.
        midlet.getTagField().setSelectedIndex(2, true);
        saveNewIdea("Plant roses", 2);
        JSONObject sent = serverIdea("Plant roses");
        assertEquals("2", sent.getString("priori"));
        // The server keeps the chosen tag as the idea's single tag object.
        assertEquals("garden", sent.getJSONArray("tags").getJSONObject(0).getString("tag"));

        browse(midlet.getSeeTagsAllItem(), "garden");
        assertEquals(1, midlet.getIdeasList().size());
        assertTrue(midlet.getIdeasList().getString(0).endsWith("\nPlant roses"));
        // Adding from a tag's ideas list offers only that tag.
        midlet.commandAction(midlet.getAddIdeaList(), midlet.getIdeasList());
        waitFor(midlet.getNewIdeaForm());
        assertArrayEquals(new String[]{"garden"}, strings(midlet.getTagField()));
        saveNewIdea("Water roses", 1);
        sent = serverIdea("Water roses");
        assertEquals("1", sent.getString("priori"));
        assertEquals("garden", sent.getJSONArray("tags").getJSONObject(0).getString("tag"));
        browse(midlet.getSeeTagsAllItem(), "garden");
        assertEquals(2, midlet.getIdeasList().size());

        // a user with no tags yet
        midlet.commandAction(midlet.getChUserCmd(), midlet.getChangeUserItem());
        waitFor(midlet.getLoginForm());
        logIn("carol", "pw");
        waitFor(midlet.getMain());
        midlet.commandAction(midlet.getNewIdeaCmd(), midlet.getNewIdeaItem());
        // The form is fired without waiting; saveNewIdea waits for it itself.
        saveNewIdea("Start a list", 0);
        // Carol had no ideas before, so the new one is the first entry of the client's array.
        assertEquals("Start a list", midlet.client.ideas[0].idea);
    }

    @Test
    public void editingAnIdeaJustMadeUpdatesItInsteadOfSendingItAgain() throws Exception {
        startLoggedIn();
        midlet.commandAction(midlet.getNewIdeaCmd(), midlet.getNewIdeaItem());
        saveNewIdea("Buy bread", 0);
        String id = serverIdea("Buy bread").getString("id");
        // Buy bread is the fifth idea in the client's array, index 4, after alice's four, and the
        // loop waits until it holds the server's id.
        for (int i = 0; i < 100 && !id.equals(midlet.client.ideas[4].id); i++) {
            Thread.sleep(100);
        }
        browse(midlet.getSeeTagsAllItem(), "home");
        // Saved with the default tag, index 0 or home, so the all-tags home rows are Buy milk, Fix
        // bike, Call mom and Buy bread, and row 3 is Buy bread.
        editIdea(3);
        saveEdit("Buy rye bread", 0);
        assertEquals(id, serverIdea("Buy rye bread").getString("id"));
        // Still five ideas on the server, so the edit changed the existing one rather than adding
        // another.
        assertEquals(5, new JSONArray(http("alice:secret", "GET", "/ideas.json", null)).length());

        // with the server down the new idea gets no id; editing it keeps it listed once
        server.stop(0);
        midlet.commandAction(midlet.getNewIdeaCmd(), midlet.getNewIdeaItem());
        saveNewIdea("Buy jam", 0);
        browse(midlet.getSeeTagsAllItem(), "home");
        editIdea(4);
        saveEdit("Buy plum jam", 0);
        // Home then holds Buy milk, Fix bike, Call mom, Buy rye bread and the jam idea, which
        // makes five, not six.
        assertEquals(5, midlet.client.getIdeas("home", -1).length);
    }
}
