/*
 * Presents a Notification as a UserViewable of its own kind. Every content getter and getKey
 * forward to the wrapped notification. Only getUserViewableType answers differently, returning the
 * delivery constant instead.
 */
package com.evdaro.zone.lib.core.data;

public class NotificationDelivery extends UserViewable {

    public static final String USER_VIEWABLE_TYPE = "notification_delivered";
    
    /**
     * Stored as given with no null check; every forwarding getter dereferences it, so it must be
     * non-null before any getter is called.
     */
    private final Notification mNotification;
    
    public NotificationDelivery(Notification notification) {
        mNotification = notification;
    }

    @Override
    public long getKey() { return mNotification.getKey(); }

    @Override
    public String getUserViewableType() {
        return USER_VIEWABLE_TYPE;
    }
    
    @Override
    public String getId() {
        
        return mNotification.getId();
    }

    @Override
    public String getType() {
        
        return mNotification.getType();
    }
    
    @Override
    public String getTemplate() {
        
        return mNotification.getTemplate();
    }
    
    @Override
    public String getTitle() {
        return mNotification.getTitle();
    }

    @Override
    public String getHeader() {
        return mNotification.getHeader();
    }
    
    @Override
    public String getText() {
        return mNotification.getText();
    }
    
    @Override
    public Image getImage() {
        return mNotification.getImage();
    }

    @Override
    public String getAction() {
        return mNotification.getAction();
    }

    @Override
    public String getUri() {
        return mNotification.getUri();
    }


    @Override
    public String getExtra() {
        return mNotification.getExtra();
    }

    @Override
    public Stylesheet getStylesheet() {
        return mNotification.getStylesheet();
    }
}
