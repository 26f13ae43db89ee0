/*
 * Holds one note's text, its id and a name recorded with it, stamped with the creation time in
 * epoch milliseconds.
 */
package de.tortebex.playernotes.client.objects;

public class Note {

        public int id;
        public String note;
        public String nameAtCreation;
        public long timestamp;

        public Note(int id, String note, String nameAtCreation) {
            this.id = id;
            this.note = note;
            this.nameAtCreation = nameAtCreation;
            this.timestamp = System.currentTimeMillis();
        }
    }
