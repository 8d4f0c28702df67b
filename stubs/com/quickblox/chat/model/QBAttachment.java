// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.chat.model;

/**
 * Holds only a type and a URL; the SDK attachment also carries an id, name, size and content type.
 */
public class QBAttachment {
    private final String type;
    private String url;

    public QBAttachment(String type) { this.type = type; }
    public String getType() { return type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
