/*
 * Reads the JSON answer to ScratchMatchRequest; the nested Message gives the title and text to
 * show once the server has a verdict.
 */
package com.galberia.models;

/**
 * The server's verdict on a scratch-match game; message is null after a first reveal.
 */
public class ScratchMatchGameResult {

    private Message message;

    public Message getMessage() {
        return message;
    }

    public static class Message {

        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
