/*
 * Groups a player's notes under an id string and a name recorded at creation; the given notes list
 * is stored by reference, not copied.
 */
package de.tortebex.playernotes.client.objects;

import java.util.concurrent.CopyOnWriteArrayList;

public class NotePlayer {

        public String uuid;
        public String nameAtCreation;
        public CopyOnWriteArrayList<Note> notes;

        public NotePlayer(CopyOnWriteArrayList<Note> notes, String uuid, String nameAtCreation) {
            this.notes = notes;
            this.uuid = uuid;
            this.nameAtCreation = nameAtCreation;
        }
    }
