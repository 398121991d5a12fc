/*
 * Keeps one shared client that talks to an HTTP JSON service and caches its ideas and tags in
 * public arrays. Every request goes through call, which sends Basic credentials built from user
 * and password to host plus a relative path. loadIdeas fetches the list on a new thread,
 * doLoadIdeas turns the JSON into Idea objects, loadTags derives the distinct tag list from them,
 * and the IdeasME callback learns the outcome. The query methods filter the cached ideas by first
 * tag and status, where -1 means any status, so they need a completed load first. save edits the
 * cached idea at once and sends it on a background thread.
 */
package br.blog.manifesto.ideaswall;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class IdeasClient {

    public String user = "";
    
    public String password = "";

    public Idea[] ideas = null;

    public String[] tags = null;

    public String host = "http://www.notes-board.example/";
    
    /**
     * Created lazily by getInstance without synchronization; the loader and saver threads reach
     * the client through it.
     */
    private static IdeasClient instance;

    public static IdeasClient getInstance(){
        if(instance == null){
            instance = new IdeasClient();
        }
        return instance;
    }

    /**
     * Sends one request and returns the raw body when the status is 200 or 201, otherwise the
     * server's response message. On an IOException the stack trace is printed and whatever body
     * was read so far is returned, possibly empty. Null credentials are reset to empty strings so
     * the header still reads user:password.
     */
    public String call(String url, String method, String data) {
        HttpConnection http = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        int ch;
        StringBuffer sb = new StringBuffer();
        if(user == null){
            user = "";
        }
        if(password == null){
            password = "";
        }
        String auth = user + ":" + password;
        // Every request carries Basic credentials as Base64 of user:password; user a with password
        // b encodes the text a:b.
        String auth64 = Base64Wrapper.encode(auth.getBytes());
        try {
            http = (HttpConnection) Connector.open(host+url, Connector.READ_WRITE);
            http.setRequestMethod(method);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.setRequestProperty("Connection", "close");
            http.setRequestProperty ("Authorization", "Basic "+auth64);
            // A body is written only when data is non-null, as for the POST requests of doSave;
            // GET calls pass null.
            if(data != null){
                dos = http.openDataOutputStream();
                dos.write(data.getBytes());
            }
            System.out.println("Connection " + http.getResponseMessage());
            dis = new DataInputStream(http.openInputStream());
            // Each byte becomes one char, so the body is decoded one byte per character.
            while((ch = dis.read())!=-1){
                sb.append((char) ch);
            }
            System.out.println(sb);
            if((http.getResponseCode() == 200) || (http.getResponseCode() == 201)){
                return sb.toString();
            }else{
                // Uh-Oh, fail!
                System.out.println("Error on " + method + " on " + url);
                if(data != null){
                    System.out.println(data);
                }
                return http.getResponseMessage();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Streams are closed before the connection, and close errors are swallowed so one
            // failure does not keep the others open.
            if (dos != null) {
                try{
                    dos.close();
                }catch(Exception error){}
            }
            if (dis != null) {
                try{
                    dis.close();
                }catch(Exception error){}
            }
            if (http != null) {
                try{
                    http.close();
                }catch(Exception error){}
            }
        }
        return sb.toString();
    }

    /**
     * Runs doLoadIdeas on a new thread so the caller returns at once; the result arrives later
     * through wid.loaded.
     */
    public void loadIdeas(final IdeasME wid) {

        Runnable runner = new Runnable() {

            public void run() {
                IdeasClient.getInstance().doLoadIdeas(wid);
            }
        };
        Thread t = new Thread(runner);
        t.start();
    }

    /**
     * Replaces the whole ideas array with the parsed server list, then rebuilds tags. Each element
     * must carry id, date, idea, priori, status and a tags array of objects with a tag field; a
     * missing key or bad JSON ends in wid.loaded(false), with ideas already replaced and possibly
     * only partly filled.
     */
    public void doLoadIdeas(final IdeasME wid) {
        String sb = this.call("ideas.json", "GET", null);
        try {
            JSONArray jo = new JSONArray(sb);
            int size = jo.length();
            ideas = new Idea[size];
            for (int i = 0; i < size; i++) {
                JSONObject idea = jo.getJSONObject(i);
                System.out.println(idea.toString(5));
                ideas[i] = new Idea();
                ideas[i].id = idea.getString("id");
                // the server sends the date in seconds
                ideas[i].date = new Date(Long.parseLong(idea.getString("date")) * 1000);
                ideas[i].idea = idea.getString("idea");
                ideas[i].priori = Integer.parseInt(idea.getString("priori"));
                ideas[i].status = Integer.parseInt(idea.getString("status"));
                JSONArray tagsIn = idea.getJSONArray("tags");
                int nTags = tagsIn.length();
                ideas[i].tags = new String[nTags];
                for (int t = 0; t < nTags; t++) {
                    ideas[i].tags[t] = tagsIn.getJSONObject(t).getString("tag");
                }

            }

            // Tags are rebuilt only after every idea is in place, because loadTags walks the full
            // array.
            loadTags();
            wid.loaded(true);
        } catch(JSONException ex) {
            ex.printStackTrace();
            wid.loaded(false);
        }
    }

    /**
     * Collects every tag of every idea in order, then keeps each distinct string once, compared
     * case-sensitively, in order of first appearance. For example tags [a,b] and [b,c] flatten to
     * a,b,b,c and give a,b,c. Needs ideas and each idea's tags to be non-null.
     */
    public void loadTags() {
        int ts = 0;
        int total = 0;
        for (int i = 0; i < ideas.length; i++) {
            total += ideas[i].tags.length;
        }
        String[] tagsTemp = new String[total];
        for (int i = 0; i < ideas.length; i++) {
            for (int t = 0; t < ideas[i].tags.length; t++) {
                tagsTemp[ts] = ideas[i].tags[t];
                ts++;
            }
        }
        // keep only the first occurrence of each tag
        String[] lTemp = new String[ts];
        int t = 0;
        // Each candidate is compared with every tag kept so far, so the work grows with the square
        // of the tag count.
        for (int i = 0; i < ts; i++) {
            boolean isNew = true;
            for (int o = 0; o < t; o++) {
                if (lTemp[o].equals(tagsTemp[i])) {
                    isNew = false;
                }
            }
            if (isNew) {
                lTemp[t] = tagsTemp[i];
                t++;
            }
        }
        // Copied into an array of exact size so tags.length counts only distinct tags.
        tags = new String[t];
        for (int i = 0; i < t; i++) {
            tags[i] = lTemp[i];
        }

    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Returns the tags that have at least one idea with the given status under getIdeas(tag,
     * status), which matches only an idea's first tag; -1 returns the full tags array itself.
     */
    public String[] getTags(int status) {
        if(status == -1){
            return getTags();
        }
        String[] temp = new String[tags.length];
        int t = 0;
        for(int i=0; i<tags.length; i++)
            if (this.getIdeas(tags[i], status).length >= 1) {
                temp[t] = tags[i];
                t++;
            }
        String tagList[] = new String[t];
        for(int i=0; i<t; i++){
            tagList[i] = temp[i];
        }
        return tagList;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when i is outside the tags array.
     */
    public String getTag(int i) {
        return getTags()[i];
    }

    /**
     * Appends tag unless an entry equal ignoring case already exists, in which case tags is left
     * unchanged; tags must already be loaded. The change stays local; nothing is sent to the
     * server.
     */
    public void createTag(String tag) {
            int s = tags.length + 1;
            String[] tempTags = new String[s];
            for(int i=0; i<s-1; i++){
                if(tags[i].equalsIgnoreCase(tag)){
                    return;
                }
                tempTags[i] = tags[i];
            }
            tags = new String[s];
            for(int i=0; i<s-1; i++){
                tags[i] = tempTags[i];
            }
            tags[s-1] = tag;
    }

    /**
     * Matches only the first tag of each idea, exactly and case-sensitively, so every idea needs
     * at least one tag. Counting first and filling second gives an array with no empty slots.
     */
    public Idea[] getIdeas(String tag) {
        int t = 0;
        for(int i=0; i<ideas.length; i++){
            if(ideas[i].tags[0].equals(tag)){
                t++;
            }
        }
        Idea[] list = new Idea[t];
        int c = 0;
        for(int i=0; i<ideas.length; i++){
            if(ideas[i].tags[0].equals(tag)){
                list[c] = ideas[i];
                c++;
            }
        }
        return list;
    }

    /**
     * -1 returns the cached array itself rather than a new one; any other value gets a new array
     * of matching ideas in cache order.
     */
    public Idea[] getIdeas(int status) {
        if(status == -1){
            return ideas;
        }
        int t = 0;
        for(int i=0; i<ideas.length; i++){
            if(ideas[i].status == status){
                t++;
            }
        }
        Idea[] ideasList = new Idea[t];
        int c = 0;
        for(int i=0; i<ideas.length; i++){
            if(ideas[i].status == status){
                ideasList[c] = ideas[i];
                c++;
            }
        }
        return ideasList;
    }

    /**
     * Narrows the first-tag matches further by status; -1 skips that step.
     */
    public Idea[] getIdeas(String tag, int status) {
        Idea[] ideasListTemp = this.getIdeas(tag);
        if(status == -1){
            return ideasListTemp;
        }
        int t = 0;
        for(int i=0; i<ideasListTemp.length; i++){
            if(ideasListTemp[i].status == status){
                t++;
            }
        }
        Idea[] ideasList = new Idea[t];
        int c = 0;
        for(int i=0; i<ideasListTemp.length; i++){
            if(ideasListTemp[i].status == status){
                ideasList[c] = ideasListTemp[i];
                c++;
            }
        }
        return ideasList;
    }

    /**
     * Returns the cached idea with that id, or a fresh Idea whose id is null when the id is null,
     * empty or unknown; that fresh object is what save fills for a new idea.
     */
    public Idea getIdea(String id) {
        if ((id == null) || id.equals("")) {
            return new Idea();
        } else {
            for(int i=0; i<ideas.length; i++)
                if(ideas[i].id.equals(id)){
                    return ideas[i];
                }
            return new Idea();
        }
    }

    /**
     * Only the first tag is passed on, and save then leaves the idea with that single tag.
     */
    public void save(Idea idea) {
        this.save(idea.id, idea.idea, idea.tags[0], idea.priori, idea.status);
    }

    /**
     * Saves through this overload always get status CREATED.
     */
    public void save(String id, String idea, String tags, int priori) {
        this.save(id, idea, tags, priori, Idea.CREATED);
    }

    /**
     * Mutates the cached idea in place when id is known, so readers see the change before the
     * server answers. The server call runs on its own thread, so the local append below can finish
     * before or after doSave sets the new id.
     */
    public void save(String id, String idea, String tags, int priori, int status) {
        final Idea ideaNew = this.getIdea(id);
        ideaNew.idea = idea;
        ideaNew.tags = new String[1];
        ideaNew.tags[0] = tags;
        ideaNew.priori = priori;
        ideaNew.date = new Date();
        ideaNew.status = status;
        Runnable runner = new Runnable() {

            public void run() {
                IdeasClient.getInstance().doSave(ideaNew);
            }
        };
        Thread t = new Thread(runner);
        t.start();
        // only a new idea has to be appended to the local list; one with a null id is listed already
        if(!"".equals(id)){
            return;
        }
        // Grows the cache by one; with three ideas, s is 4 and the new idea lands at index 3.
        int s = ideas.length + 1;
        Idea[] ideasTemp = new Idea[s];
        for(int i=0; i<s-1; i++){
            ideasTemp[i] = ideas[i];
        }
        ideas = new Idea[s];
        for(int i=0; i<s-1; i++){
            ideas[i] = ideasTemp[i];
        }
        ideas[s-1] = ideaNew;
    }

    /**
     * Chooses create or update by id: a null or empty id posts to ideas.json and stores the id
     * from the JSON reply, while any other id posts to ideas/<id>.json. If a create reply is not
     * JSON with an id, the idea keeps its old id.
     */
    public void doSave(Idea ideaNew) {
            System.out.println("Will start save");
            if ((ideaNew.id == null) || ideaNew.id.equals("")) {
                    System.out.println("Will start save NEW");
                String data = "idea="+this.urlEncode(ideaNew.idea)+"&priori="+ideaNew.priori+"&status="+ideaNew.status+"&tags="+this.urlEncode(ideaNew.tags[0]);
                System.out.println(data);
                try {
                    ideaNew.id = new JSONObject(this.call("ideas.json", "POST", data)).getString("id");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                System.out.println("Will start update");
                // The id goes in unencoded in both the body and the path, while the text and tag
                // are encoded.
                String data = "id="+ideaNew.id+"&idea="+this.urlEncode(ideaNew.idea)+"&priori="+ideaNew.priori+"&status="+ideaNew.status+"&tags="+this.urlEncode(ideaNew.tags[0]);
                System.out.println(data);
                this.call("ideas/"+ideaNew.id+".json","POST",data);

            }
            System.out.println("Will ssave return");
    }

    /**
     * Percent-encodes only the listed characters, each as % followed by its hex code; all others,
     * including non-ASCII ones, pass through. For example a b&c becomes a%20b%26c.
     */
    public String urlEncode(String sUrl) {
        StringBuffer urlOK = new StringBuffer();
        for (int i = 0; i < sUrl.length(); i++) {
            char ch = sUrl.charAt(i);
            switch (ch) {
                case '<':
                    urlOK.append("%3C");
                    break;
                case '>':
                    urlOK.append("%3E");
                    break;
                case '/':
                    urlOK.append("%2F");
                    break;
                case '-':
                    urlOK.append("%2D");
                    break;
                case ':':
                    urlOK.append("%3A");
                    break;
                case ' ':
                    urlOK.append("%20");
                    break;
                case '%':
                    urlOK.append("%25");
                    break;
                case '&':
                    urlOK.append("%26");
                    break;
                case '+':
                    urlOK.append("%2B");
                    break;
                case '=':
                    urlOK.append("%3D");
                    break;
                default:
                    urlOK.append(ch);
            }
        }
        return urlOK.toString();
    }

    
}
