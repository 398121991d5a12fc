package br.blog.manifesto.ideaswall;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The MIDlet builds every screen lazily. It routes screen commands through commandAction(Command,
 * Displayable) and main-menu item commands through commandAction(Command, Item). actualTag,
 * actualStatus, actualIdea and selected carry the current list and edit target between screens.
 */
public class IdeasME extends MIDlet implements CommandListener, ItemCommandListener {
    private boolean midletPaused = false;

    public IdeasClient client;

    public String actualTag;

    /**
     * -1 for no status filter. Otherwise it holds the Idea status constant the current tag and
     * ideas lists were built with.
     */
    public int actualStatus = -1;

    /**
     * The idea shown in the edit form. Save writes the form fields into this object before passing
     * it to client.save.
     */
    public Idea actualIdea;

    /**
     * Row of ideasList being edited, which is also the index into getIdeas(actualTag,
     * actualStatus).
     */
    public int selected;

    public IdeasME() {
        client = IdeasClient.getInstance();
    }

    /**
     * Receives the login result. On success the credentials on the client are stored before the
     * main menu shows, so the next launch starts with them.
     */
    public void loaded(boolean ok) {
        if (ok) {
            saveLogin(client.user, client.password);
            switchDisplayable(null, getMain());
        } else {
            // after the Wait screen, which the host may not have shown yet
            getDisplay().callSerially(new Runnable() {

                public void run() {
                    switchDisplayable(new Alert("Login failed.", "Login failed.",
                            null, AlertType.WARNING), getLoginForm());
                }
            });
        }
    }

    /**
     * Always appends a new login record. It is called only when record 1 is missing, so on a fresh
     * store the record becomes record 1.
     */
    public void createLogin(String user, String pwd) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("ideas.login", true);
            JSONObject j = new JSONObject();
            j.put("user", user);
            j.put("password", pwd);
            // getBytes here and new String in getLogin both use the platform default encoding.
            // They must stay in step for non-ASCII values to round-trip.
            byte[] data = j.toString().getBytes();
            rs.addRecord(data, 0, data.length);
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites the stored login with these values and creates it on first use. Failures are only
     * printed, and the caller gets no signal.
     */
    public void saveLogin(String user, String pwd) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("ideas.login", true);
            JSONObject j = new JSONObject();
            j.put("user", user);
            j.put("password", pwd);
            byte[] data = j.toString().getBytes();
            // Credentials live as one JSON object in record 1 of "ideas.login". If record 1 does
            // not exist, setRecord throws InvalidRecordIDException and the record is added
            // instead.
            rs.setRecord(1, data, 0, data.length);
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            // In a store with no records, the added record receives ID 1, the ID that setRecord
            // and getRecord use.
            createLogin(user, pwd);
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns {user, password} from record 1 and never returns null. A read or parse failure
     * leaves empty strings in any field not yet read.
     */
    public String[] getLogin() {
        System.out.println("Will get login");
        String[] login = new String[2];
        login[0] = "";
        login[1] = "";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("ideas.login", true);
            byte[] data = rs.getRecord(1);
            JSONObject j = new JSONObject(new String(data));
            login[0] = j.getString("user");
            login[1] = j.getString("password");
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            // Writes an empty login so record 1 exists for the next saveLogin's setRecord.
            createLogin("", "");
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
        System.out.println("Got login for " + login[0]);
        return login;
    }

    private void initialize() {
    }

    /**
     * Order matters: the Wait screen goes up first, then the stored login and the optional
     * "Ideas-Host" application property are put on the client, and only then does loadIdeas start.
     */
    public void startMIDlet() {
        switchDisplayable(null, getWait());
        String[] login = getLogin();
        client.user = login[0];
        client.password = login[1];
        // Read from the application descriptor or manifest. When it is absent, the client's
        // existing host is kept.
        if (getAppProperty("Ideas-Host") != null) {
            client.host = getAppProperty("Ideas-Host");
        }
        client.loadIdeas(this);
    }

    /**
     * Returns to the main menu whatever screen was showing before the pause.
     */
    public void resumeMIDlet() {
        switchDisplayable(null, getMain());
    }

    /**
     * With an alert, the alert shows first and nextDisplayable follows once it is dismissed or
     * times out. nextDisplayable must not itself be an Alert.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a
     * particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == aboutForm) {
            if (command == backCommand5) {
                switchDisplayable(null, getMain());
            }
        } else if (displayable == editIdeaForm) {
            if (command == backCommand2) {
                switchDisplayable(null, getIdeasList());
            } else if (command == saveEditCmd) {
                // setCurrent only requests the change, so the saved alert appears after this
                // handler returns. The list is updated and the save runs meanwhile.
                switchDisplayable(getSavedAlert(), getIdeasList());
                actualIdea.idea = getIdeaEditTextField().getString();
                int status = getStatusEditChoiceField().getSelectedIndex();
                // Maps choice index to status as appended in getStatusEditChoiceField: 0 Created,
                // 1 Done, 2 Trashed. The reverse map used when opening the editor must keep the
                // same order. Any other index leaves the status unchanged.
                if (status == 0) {
                    actualIdea.status = Idea.CREATED;
                } else if (status == 1) {
                    actualIdea.status = Idea.DONE;
                } else if (status == 2) {
                    actualIdea.status = Idea.DELETED;
                }
                // The priority is stored as the raw choice index: 0 Normal, 1 Medium, 2 High.
                // Reordering the choices changes what stored values mean.
                actualIdea.priori = getPrioriEditField().getSelectedIndex();
                // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 4 to 15
                // give "MMM dd HH:mm" and drop the weekday, seconds, zone and year. This must
                // match the row text built when a tag is opened.
                String str = "- " + actualIdea.date.toString().substring(4, 16) + "\n" + actualIdea.idea;
                // A status of -1 means no filter, so the row is rewritten in place. Otherwise a
                // row whose new status no longer matches the shown status is removed, which keeps
                // row positions aligned with getIdeas for this filter.
                if (actualStatus == -1 || actualIdea.status == actualStatus) {
                    getIdeasList().set(selected, str, null);
                } else {
                    getIdeasList().delete(selected);
                }
                client.save(actualIdea);
            }
        } else if (displayable == ideasList) {
            if (command == List.SELECT_COMMAND) {
                ideasListAction();
            } else if (command == addIdeaList) {
                // Opens the new idea form with only the tag selected in the tag list as the
                // option, so the new idea goes under that tag.
                switchDisplayable(null, getNewIdeaForm());
                getTagField().deleteAll();
                // Reads the tag list selection rather than actualTag. The two match as long as the
                // tag list has not changed since the ideas list was built.
                String tag = getTagList().getString(getTagList().getSelectedIndex());
                getTagField().append(tag, null);
            } else if (command == backCommand) {
                switchDisplayable(null, getTagList());
            } else if (command == itemCommandForIdea) {
                switchDisplayable(null, getEditIdeaForm());
                selected = getIdeasList().getSelectedIndex();
                // The edit target is looked up by row position in the array that getIdeas returns
                // for the same tag and status filter that filled ideasList. The list must keep the
                // same count and order as that array.
                actualIdea = client.getIdeas(actualTag, actualStatus)[selected];
                // setString throws IllegalArgumentException if the idea text is longer than the
                // field's 999-character limit.
                getIdeaEditTextField().setString(actualIdea.idea);
                // actualIdea.priori must be 0, 1 or 2, or setSelectedIndex throws
                // IndexOutOfBoundsException.
                getPrioriEditField().setSelectedIndex(actualIdea.priori, true);
                // Inverse of the save mapping. A status that is none of the three shows as Created
                // (index 0).
                int status = 0;
                if (actualIdea.status == Idea.CREATED) {
                    status = 0;
                } else if (actualIdea.status == Idea.DONE) {
                    status = 1;
                } else if (actualIdea.status == Idea.DELETED) {
                    status = 2;
                }
                getStatusEditChoiceField().setSelectedIndex(status, true);
            }
        } else if (displayable == loginForm) {
            if (command == okCommand) {
                // Credentials are not stored here. loaded saves them only when the login succeeds.
                switchDisplayable(null, getWait());
                client.user = userField.getString();
                client.password = passField.getString();
                client.loadIdeas(this);
            }
        } else if (displayable == newIdeaForm) {
            if (command == backCommand3) {
                switchDisplayable(null, getMain());
            } else if (command == saveNewIdea) {
                switchDisplayable(getSavedAlert(), getMain());
                // An empty tag group gives index -1, which is sent as an empty tag.
                client.save("", getIdeaField().getString(), getTagField().getSelectedIndex() == -1 ? "" : getTagField().getString(getTagField().getSelectedIndex()), getPrioriField().getSelectedIndex());
                // Clears the text for the next idea. The priority and tag choices are kept.
                getIdeaField().setString("");
            }
        } else if (displayable == newTagForm) {
            if (command == backCommand4) {
                switchDisplayable(null, getMain());
            } else if (command == saveNewTagCmd) {
                // The field is cleared after the tag is handed to the client, so the next new tag
                // starts blank.
                client.createTag(getNewTagField().getString());
                getNewTagField().setString("");
                switchDisplayable(getSavedAlert(), getMain());
            }
        } else if (displayable == tagList) {
            if (command == List.SELECT_COMMAND) {
                tagListAction();
                String tag = getTagList().getString(getTagList().getSelectedIndex());
                Idea[] ideas = client.getIdeas(tag, actualStatus);
                getIdeasList().deleteAll();
                for (int i = 0; i < ideas.length; i++) {
                    // Same "MMM dd HH:mm" cut as the editor uses, so an edited row looks like a
                    // freshly listed one.
                    String str = "- " + ideas[i].date.toString().substring(4, 16) + "\n" + ideas[i].idea;
                    getIdeasList().append(str, null);
                }
                // Remembered so the editor looks up ideas with the same tag and status filter that
                // filled this list.
                actualTag = tag;
                switchDisplayable(null, getIdeasList());
            } else if (command == backCommand1) {
                switchDisplayable(null, getMain());
            }
        }
    }
    /**
     * Screen and command fields stay null until their getter first runs. commandAction compares
     * against them, so a not-yet-built screen never matches.
     */
    private Form Main;
    private StringItem verTagsItem;
    private StringItem newIdeaItem;
    private StringItem newTagItem;
    private StringItem exitItem;
    private StringItem aboutItem;
    private StringItem changeUserItem;
    private StringItem seeTagsAllItem;

    /**
     * Returns an initiliazed instance of Main component.
     * @return the initialized component instance
     */
    public Form getMain() {
        if (Main == null) {
            Main = new Form("IdeasWall", new Item[]{getVerTagsItem(), getSeeTagsAllItem(), getNewIdeaItem(), getNewTagItem(), getChangeUserItem(), getAboutItem(), getExitItem()});
        }
        return Main;
    }
    private Form loginForm;
    private TextField userField;
    private TextField passField;
    private List tagList;
    private Form wait;
    private StringItem waitItem;
    private Form newIdeaForm;
    private TextField ideaField;
    private ChoiceGroup prioriField;
    private ChoiceGroup tagField;
    private Form newTagForm;
    private TextField newTagField;
    private Alert savedAlert;
    private Form aboutForm;
    private StringItem iconItem;
    private StringItem developerItem;
    private StringItem descriptionItem;
    private List ideasList;
    private Form editIdeaForm;
    private ChoiceGroup prioriEditField;
    private TextField ideaEditTextField;
    private ChoiceGroup statusEditChoiceField;
    private Command okCommand;
    private Command seeTagsCmd;
    private Command backCommand1;
    private Command backCommand3;
    private Command saveNewIdea;
    private Command newIdeaCmd;
    private Command backCommand4;
    private Command saveNewTagCmd;
    private Command newTagCmd;
    private Command exitCmd;
    private Command seeAboutCmd;
    private Command backCommand5;
    private Command addIdeaList;
    private Command backCommand;
    private Command chUserCmd;
    private Command itemCommandForIdea;
    private Command seeTagsAllCmd;
    private Command saveEditCmd;
    private Command backCommand2;

    public Form getLoginForm() {
        if (loginForm == null) {
            loginForm = new Form("Login", new Item[]{getUserField(), getPassField()});
            loginForm.addCommand(getOkCommand());
            loginForm.setCommandListener(this);
        }
        return loginForm;
    }

    public TextField getUserField() {
        if (userField == null) {
            // Username and password each accept at most 32 characters.
            userField = new TextField("Login", null, 32, TextField.ANY);
        }
        return userField;
    }

    public TextField getPassField() {
        if (passField == null) {
            passField = new TextField("Password", null, 32, TextField.PASSWORD);
        }
        return passField;
    }

    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Handles the main form's items. Each item carries its own Command object even though all read
     * "Ok", because both the item and the command are compared by reference.
     */
    public void commandAction(Command command, Item item) {
        if (item == changeUserItem) {
            if (command == chUserCmd) {
                switchDisplayable(null, getLoginForm());
            }
        } else if (item == exitItem) {
            if (command == exitCmd) {
                exitMIDlet();
            }
        } else if (item == newTagItem) {
            if (command == newTagCmd) {
                switchDisplayable(null, getNewTagForm());
            }
        } else if (item == seeTagsAllItem) {
            if (command == seeTagsAllCmd) {
                switchDisplayable(null, getTagList());
                getTagList().deleteAll();
                String[] tags = client.getTags();
                // The tags array may end with null entries. The first null ends the list.
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i] == null) {
                        break;
                    }
                    getTagList().append(tags[i], null);
                }
                // -1 lists the chosen tag's ideas in any status.
                actualStatus = -1;
            }
        } else if (item == newIdeaItem) {
            if (command == newIdeaCmd) {
                // The tag choices are rebuilt from the client each time, so newly created tags
                // appear.
                getTagField().deleteAll();
                String[] tags = client.getTags();
                for (int i = 0; i < tags.length && tags[i] != null; i++) {
                    getTagField().append(tags[i], null);
                }
                switchDisplayable(null, getNewIdeaForm());
            }
        } else if (item == aboutItem) {
            if (command == seeAboutCmd) {
                switchDisplayable(null, getAboutForm());
            }
        } else if (item == verTagsItem) {
            if (command == seeTagsCmd) {
                switchDisplayable(null, getTagList());
                getTagList().deleteAll();
                String[] tags = client.getTags(Idea.CREATED);
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i] == null) {
                        break;
                    } else {
                        getTagList().append(tags[i], null);
                    }
                }
                // Ideas opened from this tag list are filtered to Created.
                actualStatus = Idea.CREATED;
            }
        }
    }

    /**
     * Returns an initiliazed instance of verTagsItem component.
     * @return the initialized component instance
     */
    public StringItem getVerTagsItem() {
        if (verTagsItem == null) {
            verTagsItem = new StringItem(null, "See todo tags\n", Item.PLAIN);
            verTagsItem.addCommand(getSeeTagsCmd());
            verTagsItem.setItemCommandListener(this);
            verTagsItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        }
        return verTagsItem;
    }

    /**
     * Returns an initiliazed instance of seeTagsCmd component.
     * @return the initialized component instance
     */
    public Command getSeeTagsCmd() {
        if (seeTagsCmd == null) {
            seeTagsCmd = new Command("Ok", Command.OK, 0);
        }
        return seeTagsCmd;
    }

    /**
     * Returns an initiliazed instance of tagList component.
     * @return the initialized component instance
     */
    public List getTagList() {
        if (tagList == null) {
            tagList = new List("Tags", Choice.IMPLICIT);
            tagList.addCommand(getBackCommand1());
            tagList.setCommandListener(this);
        }
        return tagList;
    }

    /**
     * Performs an action assigned to the selected list element in the tagList component.
     */
    public void tagListAction() {
        getTagList().getString(getTagList().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of backCommand1 component.
     * @return the initialized component instance
     */
    public Command getBackCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Voltar", Command.BACK, 0);
        }
        return backCommand1;
    }

    /**
     * Returns an initiliazed instance of wait component.
     * @return the initialized component instance
     */
    public Form getWait() {
        // Shown while ideas load, both at start and after a login attempt.
        if (wait == null) {
            wait = new Form("Wait", new Item[]{getWaitItem()});
        }
        return wait;
    }

    /**
     * Returns an initiliazed instance of waitItem component.
     * @return the initialized component instance
     */
    public StringItem getWaitItem() {
        if (waitItem == null) {
            waitItem = new StringItem("Please wait", "Loading ideas");
        }
        return waitItem;
    }

    /**
     * Returns an initiliazed instance of newIdeaForm component.
     * @return the initialized component instance
     */
    public Form getNewIdeaForm() {
        if (newIdeaForm == null) {
            newIdeaForm = new Form("New Idea", new Item[]{getIdeaField(), getPrioriField(), getTagField()});
            newIdeaForm.addCommand(getSaveNewIdea());
            newIdeaForm.addCommand(getBackCommand3());
            newIdeaForm.setCommandListener(this);
        }
        return newIdeaForm;
    }

    /**
     * Returns an initiliazed instance of ideaField component.
     * @return the initialized component instance
     */
    public TextField getIdeaField() {
        if (ideaField == null) {
            // Idea text is capped at 999 characters, the same cap as the edit field, so any idea
            // typed here fits when edited.
            ideaField = new TextField("Idea", null, 999, TextField.ANY);
        }
        return ideaField;
    }

    /**
     * Returns an initiliazed instance of prioriField component.
     * @return the initialized component instance
     */
    public ChoiceGroup getPrioriField() {
        if (prioriField == null) {
            prioriField = new ChoiceGroup("Priority", Choice.EXCLUSIVE);
            prioriField.append("Normal", null);
            prioriField.append("Medium", null);
            prioriField.append("High", null);
            // In an EXCLUSIVE group an all-false array selects the first element, so Normal is the
            // default priority.
            prioriField.setSelectedFlags(new boolean[]{false, false, false});
            prioriField.setFont(0, Font.getDefaultFont());
            prioriField.setFont(1, Font.getDefaultFont());
            prioriField.setFont(2, Font.getDefaultFont());
        }
        return prioriField;
    }

    /**
     * Returns an initiliazed instance of savedAlert component.
     * @return the initialized component instance
     */
    public Alert getSavedAlert() {
        if (savedAlert == null) {
            savedAlert = new Alert("Idea Saved", "Operation ended successful", null, AlertType.INFO);
            // Alert.FOREVER keeps the alert up until the user dismisses it.
            savedAlert.setTimeout(Alert.FOREVER);
        }
        return savedAlert;
    }

    /**
     * Returns an initiliazed instance of saveNewIdea component.
     * @return the initialized component instance
     */
    public Command getSaveNewIdea() {
        if (saveNewIdea == null) {
            saveNewIdea = new Command("Save", Command.OK, 0);
        }
        return saveNewIdea;
    }

    /**
     * Returns an initiliazed instance of backCommand3 component.
     * @return the initialized component instance
     */
    public Command getBackCommand3() {
        if (backCommand3 == null) {
            backCommand3 = new Command("Voltar", Command.BACK, 0);
        }
        return backCommand3;
    }

    /**
     * Returns an initiliazed instance of tagField component.
     * @return the initialized component instance
     */
    public ChoiceGroup getTagField() {
        if (tagField == null) {
            tagField = new ChoiceGroup("Tag", Choice.POPUP);
        }
        return tagField;
    }

    /**
     * Returns an initiliazed instance of newIdeaItem component.
     * @return the initialized component instance
     */
    public StringItem getNewIdeaItem() {
        if (newIdeaItem == null) {
            newIdeaItem = new StringItem(null, "New Idea\n", Item.PLAIN);
            newIdeaItem.addCommand(getNewIdeaCmd());
            newIdeaItem.setItemCommandListener(this);
            newIdeaItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        }
        return newIdeaItem;
    }

    /**
     * Returns an initiliazed instance of newIdeaCmd component.
     * @return the initialized component instance
     */
    public Command getNewIdeaCmd() {
        if (newIdeaCmd == null) {
            newIdeaCmd = new Command("Ok", Command.OK, 0);
        }
        return newIdeaCmd;
    }

    /**
     * Returns an initiliazed instance of newTagItem component.
     * @return the initialized component instance
     */
    public StringItem getNewTagItem() {
        if (newTagItem == null) {
            newTagItem = new StringItem(null, "New Tag\n", Item.PLAIN);
            newTagItem.addCommand(getNewTagCmd());
            newTagItem.setItemCommandListener(this);
            newTagItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        }
        return newTagItem;
    }

    /**
     * Returns an initiliazed instance of newTagForm component.
     * @return the initialized component instance
     */
    public Form getNewTagForm() {
        if (newTagForm == null) {
            newTagForm = new Form("New Tag", new Item[]{getNewTagField()});
            newTagForm.addCommand(getSaveNewTagCmd());
            newTagForm.addCommand(getBackCommand4());
            newTagForm.setCommandListener(this);
        }
        return newTagForm;
    }

    /**
     * Returns an initiliazed instance of newTagField component.
     * @return the initialized component instance
     */
    public TextField getNewTagField() {
        if (newTagField == null) {
            newTagField = new TextField("Tag", null, 32, TextField.ANY);
        }
        return newTagField;
    }

    /**
     * Returns an initiliazed instance of newTagCmd component.
     * @return the initialized component instance
     */
    public Command getNewTagCmd() {
        if (newTagCmd == null) {
            newTagCmd = new Command("Ok", Command.OK, 0);
        }
        return newTagCmd;
    }

    /**
     * Returns an initiliazed instance of saveNewTagCmd component.
     * @return the initialized component instance
     */
    public Command getSaveNewTagCmd() {
        if (saveNewTagCmd == null) {
            saveNewTagCmd = new Command("Save", Command.OK, 0);
        }
        return saveNewTagCmd;
    }

    /**
     * Returns an initiliazed instance of backCommand4 component.
     * @return the initialized component instance
     */
    public Command getBackCommand4() {
        if (backCommand4 == null) {
            backCommand4 = new Command("Voltar", Command.BACK, 0);
        }
        return backCommand4;
    }

    /**
     * Returns an initiliazed instance of exitItem component.
     * @return the initialized component instance
     */
    public StringItem getExitItem() {
        if (exitItem == null) {
            exitItem = new StringItem(null, "Exit", Item.PLAIN);
            exitItem.addCommand(getExitCmd());
            exitItem.setItemCommandListener(this);
            exitItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        }
        return exitItem;
    }

    /**
     * Returns an initiliazed instance of exitCmd component.
     * @return the initialized component instance
     */
    public Command getExitCmd() {
        if (exitCmd == null) {
            exitCmd = new Command("Ok", Command.OK, 0);
        }
        return exitCmd;
    }

    /**
     * Returns an initiliazed instance of aboutForm component.
     * @return the initialized component instance
     */
    public Form getAboutForm() {
        if (aboutForm == null) {
            aboutForm = new Form("About", new Item[]{getDescriptionItem(), getDeveloperItem(), getIconItem()});
            aboutForm.addCommand(getBackCommand5());
            aboutForm.setCommandListener(this);
        }
        return aboutForm;
    }

    /**
     * Returns an initiliazed instance of descriptionItem component.
     * @return the initialized component instance
     */
    public StringItem getDescriptionItem() {
        if (descriptionItem == null) {
            descriptionItem = new StringItem("Description", "This application is a frontend for the IdeasWall service. Here you can check and update your ideas,to-dos and etc wherever you are");
        }
        return descriptionItem;
    }

    /**
     * Returns an initiliazed instance of developerItem component.
     * @return the initialized component instance
     */
    public StringItem getDeveloperItem() {
        if (developerItem == null) {
            developerItem = new StringItem("Developer", "Sample Developer , devblog.example");
        }
        return developerItem;
    }

    /**
     * Returns an initiliazed instance of iconItem component.
     * @return the initialized component instance
     */
    public StringItem getIconItem() {
        if (iconItem == null) {
            iconItem = new StringItem("Lightbulb Icon", "http://wefunction.com/2008/07/function-free-icon-set/");
        }
        return iconItem;
    }

    /**
     * Returns an initiliazed instance of aboutItem component.
     * @return the initialized component instance
     */
    public StringItem getAboutItem() {
        if (aboutItem == null) {
            aboutItem = new StringItem(null, "About\n", Item.PLAIN);
            aboutItem.addCommand(getSeeAboutCmd());
            aboutItem.setItemCommandListener(this);
            aboutItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        }
        return aboutItem;
    }

    /**
     * Returns an initiliazed instance of seeAboutCmd component.
     * @return the initialized component instance
     */
    public Command getSeeAboutCmd() {
        if (seeAboutCmd == null) {
            seeAboutCmd = new Command("Ok", Command.OK, 0);
        }
        return seeAboutCmd;
    }

    /**
     * Returns an initiliazed instance of backCommand5 component.
     * @return the initialized component instance
     */
    public Command getBackCommand5() {
        if (backCommand5 == null) {
            backCommand5 = new Command("Voltar", Command.BACK, 0);
        }
        return backCommand5;
    }

    /**
     * Returns an initiliazed instance of ideasList component.
     * @return the initialized component instance
     */
    public List getIdeasList() {
        if (ideasList == null) {
            ideasList = new List("IdeasWall", Choice.IMPLICIT);
            ideasList.addCommand(getAddIdeaList());
            ideasList.addCommand(getBackCommand());
            ideasList.addCommand(getItemCommandForIdea());
            ideasList.setCommandListener(this);
            // Each row holds a date line and the idea text separated by a newline. Wrapping lets
            // the whole row show instead of being cut off.
            ideasList.setFitPolicy(Choice.TEXT_WRAP_ON);
            // In an IMPLICIT list this replaces List.SELECT_COMMAND, so choosing a row delivers
            // itemCommandForIdea and opens the editor.
            ideasList.setSelectCommand(getItemCommandForIdea());
        }
        return ideasList;
    }

    /**
     * Performs an action assigned to the selected list element in the ideasList component.
     */
    public void ideasListAction() {
        getIdeasList().getString(getIdeasList().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of addIdeaList component.
     * @return the initialized component instance
     */
    public Command getAddIdeaList() {
        if (addIdeaList == null) {
            addIdeaList = new Command("Add", Command.OK, 0);
        }
        return addIdeaList;
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Voltar", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of editIdeaForm component.
     * @return the initialized component instance
     */
    public Form getEditIdeaForm() {
        if (editIdeaForm == null) {
            editIdeaForm = new Form("IdeaWall", new Item[]{getIdeaEditTextField(), getPrioriEditField(), getStatusEditChoiceField()});
            editIdeaForm.addCommand(getBackCommand2());
            editIdeaForm.addCommand(getSaveEditCmd());
            editIdeaForm.setCommandListener(this);
        }
        return editIdeaForm;
    }

    /**
     * Returns an initiliazed instance of seeTagsAllItem component.
     * @return the initialized component instance
     */
    public StringItem getSeeTagsAllItem() {
        if (seeTagsAllItem == null) {
            seeTagsAllItem = new StringItem(null, "See all tags\n", Item.PLAIN);
            seeTagsAllItem.addCommand(getSeeTagsAllCmd());
            seeTagsAllItem.setItemCommandListener(this);
            seeTagsAllItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        }
        return seeTagsAllItem;
    }

    /**
     * Returns an initiliazed instance of seeTagsAllCmd component.
     * @return the initialized component instance
     */
    public Command getSeeTagsAllCmd() {
        if (seeTagsAllCmd == null) {
            seeTagsAllCmd = new Command("Ok", Command.OK, 0);
        }
        return seeTagsAllCmd;
    }

    /**
     * Returns an initiliazed instance of changeUserItem component.
     * @return the initialized component instance
     */
    public StringItem getChangeUserItem() {
        if (changeUserItem == null) {
            changeUserItem = new StringItem(null, "Change User\n", Item.PLAIN);
            changeUserItem.addCommand(getChUserCmd());
            changeUserItem.setItemCommandListener(this);
            changeUserItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        }
        return changeUserItem;
    }

    /**
     * Returns an initiliazed instance of chUserCmd component.
     * @return the initialized component instance
     */
    public Command getChUserCmd() {
        if (chUserCmd == null) {
            chUserCmd = new Command("Ok", Command.OK, 0);
        }
        return chUserCmd;
    }

    /**
     * Returns an initiliazed instance of itemCommandForIdea component.
     * @return the initialized component instance
     */
    public Command getItemCommandForIdea() {
        if (itemCommandForIdea == null) {
            itemCommandForIdea = new Command("Select", Command.ITEM, 0);
        }
        return itemCommandForIdea;
    }

    /**
     * Returns an initiliazed instance of ideaEditTextField component.
     * @return the initialized component instance
     */
    public TextField getIdeaEditTextField() {
        if (ideaEditTextField == null) {
            ideaEditTextField = new TextField("Idea", null, 999, TextField.ANY);
        }
        return ideaEditTextField;
    }

    /**
     * Returns an initiliazed instance of prioriEditField component.
     * @return the initialized component instance
     */
    public ChoiceGroup getPrioriEditField() {
        if (prioriEditField == null) {
            prioriEditField = new ChoiceGroup("Priority", Choice.EXCLUSIVE);
            prioriEditField.append("Normal", null);
            prioriEditField.append("Medium", null);
            prioriEditField.append("HIgh", null);
            prioriEditField.setSelectedFlags(new boolean[]{false, false, false});
            prioriEditField.setFont(0, Font.getDefaultFont());
            prioriEditField.setFont(1, Font.getDefaultFont());
            prioriEditField.setFont(2, Font.getDefaultFont());
        }
        return prioriEditField;
    }

    /**
     * Returns an initiliazed instance of statusEditChoiceField component.
     * @return the initialized component instance
     */
    public ChoiceGroup getStatusEditChoiceField() {
        if (statusEditChoiceField == null) {
            statusEditChoiceField = new ChoiceGroup("Status", Choice.EXCLUSIVE);
            statusEditChoiceField.append("Created", null);
            statusEditChoiceField.append("Done", null);
            statusEditChoiceField.append("Trashed", null);
            // All-false flags select the first element, so Created is preselected until the editor
            // sets the real status.
            statusEditChoiceField.setSelectedFlags(new boolean[]{false, false, false});
            statusEditChoiceField.setFont(0, Font.getDefaultFont());
            statusEditChoiceField.setFont(1, Font.getDefaultFont());
            statusEditChoiceField.setFont(2, Font.getDefaultFont());
        }
        return statusEditChoiceField;
    }

    /**
     * Returns an initiliazed instance of backCommand2 component.
     * @return the initialized component instance
     */
    public Command getBackCommand2() {
        if (backCommand2 == null) {
            backCommand2 = new Command("Voltar", Command.BACK, 0);
        }
        return backCommand2;
    }

    /**
     * Returns an initiliazed instance of saveEditCmd component.
     * @return the initialized component instance
     */
    public Command getSaveEditCmd() {
        if (saveEditCmd == null) {
            saveEditCmd = new Command("Save", Command.OK, 0);
        }
        return saveEditCmd;
    }

    /**
     * Returns the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // setCurrent(null) may move the application to the background before it is destroyed.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // startApp runs at first launch and after every pause. The flag sends a resume straight to
        // the main menu instead of logging in again.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        // Only recorded here. The next startApp uses it to skip the login.
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }

}
