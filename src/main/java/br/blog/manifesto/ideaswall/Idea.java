/*
 * Plain data record for one idea sent to or parsed from the server, plus int constants for its
 * status and for three ordered levels.
 */
package br.blog.manifesto.ideaswall;

import java.util.Date;

public class Idea {

    public String id;

    public Date date;

    public int priori;

    public int status;

    public String idea;

    public String[] tags;

    static final int CREATED = 1;

    static final int STARTED = 2;

    static final int DONE = 3;

    static final int DELETED = 5;

    static final int NORMAL = 0;

    static final int MEDIUM = 1;

    static final int HIGH = 2;
}
