package com.evdaro.zone.lib.core.data;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.FeedUpdateListener;
import com.evdaro.zone.lib.core.FeedUpdateService;

import java.util.ArrayList;

/**
 * A simplified description of an item of feed content.
 */
public class Notification extends UserViewable {

	public static final String	USER_VIEWABLE_TYPE	= "notification";
    public static final long NO_KEY = -1;

	private long mKey;
	private String mId;
	private String mTitle;
	private String mHeader;
	private String mText;
	private String mAction;
	private String mUri;
	private Image mImage;
	private String mExtra;
	private Stylesheet mStylesheet;
	private boolean mHighlighted;
	private long mExpiration;

    /**
	 * Constructor
	 * @param key key associated with the backing data store (NO_KEY indicates unknown)
	 * @param id id
	 * @param title title
	 * @param header header
	 * @param text text body
	 * @param image image
	 * @param action action
	 * @param uri URI
	 * @param extra extra data
	 * @param expiration expiration
	 * @param stylesheet stylesheet
	 */
	public Notification(final long key, final String id, final String title,
            final String header, final String text, final Image image,
            final String action, final String uri, final String extra, final long expiration,
            final Stylesheet stylesheet)
	{
		mKey = key;
		mId = id;
		mTitle = title;
		mHeader = header;
		mText = text;
		mAction = action;
		mUri = uri;
		mExtra = extra;
		mImage = image;
		// Runs after mExtra is assigned. It registers the highlighted item ID as a side effect.
		mHighlighted = isZmsHighLightingRequested();
		mExpiration = expiration;
		mStylesheet = stylesheet;
	}

	/**
     * Constructor
     * @param id id
     * @param title title
     * @param header header
     * @param text text body
     * @param image image
     * @param action action
     * @param uri URI
     * @param extra extra data
     * @param expiration expiration
     * @param stylesheet stylesheet
     */
    public Notification(final String id, final String title,
            final String header, final String text, final Image image,
            final String action, final String uri, final String extra,
            final long expiration, final Stylesheet stylesheet)
    {
        this(NO_KEY, id, title, header, text, image, action, uri, extra, expiration, stylesheet);
    }

    /**
     * Extra has the form "code,itemId". For example, "999,42" sets highlighting and registers item
     * "42".
     */
    private static final String EXTRA_DELIMITER = ",";
    private static final int ZMS_HIGHLIGHTING_INDEX = 0;
    private static final int ZMS_ITEM_HIGHLIGHT_INDEX = 1;

    /**
     * Determines whether this Notification carries a zms option
     * that has been consumed by this Notification. If so, sets
     * the item id to be highlighted if needed and returns true.
     */
    public boolean isZmsHighLightingRequested()
    {
        boolean result = false;
        if (Util.isNonEmptyString(mExtra))
        {
            final String[] optionFields = mExtra.split(EXTRA_DELIMITER);
            if (Util.isNonEmptyString(optionFields[ZMS_HIGHLIGHTING_INDEX]))
            {
                // The item ID is registered whatever the code. Only the return value depends on
                // "999".
                parseHighLightedItemId();
                result = optionFields[ZMS_HIGHLIGHTING_INDEX].equals("999");
            }
        }

        return result;
    }

    public void parseHighLightedItemId()
    {
        if (Util.isNonEmptyString(mExtra))
        {
            final String[] optionFields = mExtra.split(EXTRA_DELIMITER);
            if (optionFields.length > ZMS_ITEM_HIGHLIGHT_INDEX)
            {
                final String itemID = optionFields[ZMS_ITEM_HIGHLIGHT_INDEX];
                if (Util.isNonEmptyString(itemID))
                {
                    HighLightingObserver.getInstance().addHighLightedItem(itemID);
                }
            }
        }
    }

    public boolean isHighlighted()
    {
    	return mHighlighted;
    }

    public void setHighlighted(final boolean highlighted)
	{
		this.mHighlighted = highlighted;
	}

	@Override
    public String getAction()
	{
		return mAction;
	}

	@Override
    public String getExtra()
	{
		return mExtra;
	}

	@Override
    public String getHeader()
	{
		return mHeader;
	}

	@Override
    public String getId()
	{
		return mId;
	}

	@Override
    public Image getImage()
	{
		return mImage;
	}

	public long getExpiration()
	{
		return mExpiration;
	}

	@Override
    public Stylesheet getStylesheet() {
        return mStylesheet;
    }

	@Override
    public String getText()
	{
		return mText;
	}

	@Override
    public String getTitle()
	{
		return mTitle;
	}

	@Override
    public String getType() {
        return USER_VIEWABLE_TYPE;
    }

	@Override
    public String getUri() {
        return mUri;
    }

	@Override
	public String getUserViewableType()
	{
		return USER_VIEWABLE_TYPE;
	}

	/**
     * Retrieves the template for this Notification
     * @return the user viewable type, always
     */
    @Override
    public String getTemplate()
    {
        return USER_VIEWABLE_TYPE;
    }

    /**
	 * Retrieves the backing key for this Notification
	 * @return key; NO_KEY if unknown
	 */
	@Override
	public long getKey()
	{
		return mKey;
	}

	/**
	 * Sets the action
	 * @param action new action
	 */
	public void setAction(final String action)
	{
		this.mAction = action;
	}

	/**
	 * Sets the extra data
	 * @param extra new extra data
	 */
	public void setExtra(final String extra)
	{
		mExtra = extra;
	}

	/**
	 * Sets the header
	 * @param header new header value
	 */
	public void setHeader(final String header)
	{
		this.mHeader = header;
	}


	/**
	 * Sets the backing key value
	 * @param key key to set
	 */
	public void setKey(final long key)
	{
		this.mKey = key;
	}


	/**
	 * Sets the ID
	 * @param id new ID value
	 */
	public void setId(final String id)
	{
		this.mId = id;
	}

	/**
	 * Sets the image
	 * @param image new image
	 */
	public void setImage(final Image image)
	{
		this.mImage = image;
	}

	/**
	 * Sets the expiration value
	 * @param expiration new expiration value
	 */
	public void setExpiration(final long expiration)
	{
		this.mExpiration = expiration;
	}

	/**
	 * Sets the stylesheet
	 * @param stylesheet new stylesheet
	 */
	public void setStylesheet(final Stylesheet stylesheet) {
        this.mStylesheet = stylesheet;
    }

	/**
	 * Sets the text
	 * @param text new text
	 */
	public void setText(final String text)
	{
		this.mText = text;
	}

	/**
	 * Sets the title
	 * @param title new title value
	 */
	public void setTitle(final String title)
	{
		this.mTitle = title;
	}

	/**
	 * Sets the URI
	 * @param uri new URI value
	 */
	public void setUri(final String uri) {
        this.mUri = uri;
    }

    /**
     *
     * Class maintaining Zms highlighting zms item highlighting state
     */
    public static class HighLightingObserver implements FeedUpdateListener {
        /**
         * Created lazily without synchronization. Creating it registers it as a feed update
         * listener.
         */
        private static HighLightingObserver instance = null;
        private boolean mHighLightAllowed;
        private final ArrayList<String> mItemsToHighLight;

        protected HighLightingObserver() {
            mItemsToHighLight = new ArrayList<String>();
            FeedUpdateService.addUpdateListener(this);
        }

        public static HighLightingObserver getInstance() {
            if (instance == null) {
                instance = new HighLightingObserver();
            }
            return instance;
        }

        public boolean isItemHighLightRequested(final String itemId) {
            // Reports false for every item while highlighting is not allowed.
            return mHighLightAllowed ? mItemsToHighLight.contains(itemId) : false;
        }

        public void setHighLightingControl(final boolean shouldHighLight) {
            mHighLightAllowed = shouldHighLight;
        }

        public void clearHighLightedItems() {
            mItemsToHighLight.clear();
        }

        public void addHighLightedItem(final String itemID) {
            mItemsToHighLight.add(itemID);
        }

        @Override
        public void onFeedUpdate(boolean manual, int source) {
            // On each feed update the highlight list is rebuilt from the current notifications'
            // extra data.
            clearHighLightedItems();
            Content content = CoreZone.getContent();
            if(null != content){
                for(Notification notification: content.getNotifications()){
                    notification.parseHighLightedItemId();
                }
            }
        }

        @Override
        public boolean onFeedUpdateError(boolean manual, int source, String errMsg) {
            return false;
        }
    }
}
