package com.evdaro.zone.lib.core.data;

import android.content.res.Resources;
import android.util.Xml;

import com.evdaro.zone.lib.core.R;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * An endpoint item of feed content for a page; can be nested to create
 * an item tree.
 */
public class Item extends UserViewable implements Cloneable
{
	public static final String	USER_VIEWABLE_TYPE	= "item";
    public static final long NO_KEY = -1;

	private long mKey;
	private String mId;
	private String mType;
	private String mRawTemplate;
	private String mTemplate;
	private String mTitle;
	private String mHeader;
	private String mText;
	private Image mImage;
	private String mAction;
	private String mUri;
	private String mExtra;
	private String mCost;
	private Integer mRating;
	private String parent;
	private Stylesheet mStylesheet;
	private List<Item> subItems;
    /**
     * Final and read by processTemplate, so it must be assigned before that call.
     */
    private final String mPageId;

    /**
     * Maps a sub-item ID to its index in subItems. Kept in step by setSubItems and addToSubItems.
     */
    private final HashMap<String, Integer> mItemsById = new HashMap<String, Integer>();

    private static final String XML_NAMESPACE = ""; // for serialization

	/**
	 * Constructor
	 *
	 * @param key key associated with backing data store (NO_KEY indicates unknown)
	 * @param id ID
	 * @param type type
	 * @param template template name
	 * @param title title
	 * @param header header
	 * @param text text body
	 * @param image Image wrapper model for related image src
	 * @param action action
	 * @param uri URI
	 * @param extra extra
	 * @param cost cost
	 * @param rating rating as an Integer
	 * @param stylesheet stylesheet
	 * @param pageId pageId
	 */
	public Item(final long key, final String id, final String type, final String template,
            final String title, final String header, final String text,
            final Image image, final String action, final String uri, final String extra,
            final String cost, final Integer rating, final Stylesheet stylesheet,
            final String pageId)
	{
		mKey = key;
		mId = id;
		mType = type;
        // The raw template keeps any search suffix. mTemplate gets the stripped form via
        // processTemplate.
        mRawTemplate = template;
		mTitle = title;
		mHeader = header;
		mText = text;
		mImage = image;
		mAction = action;
		mUri = uri;
		mExtra = extra;
		mCost = cost;
		mRating = rating;
		mStylesheet = stylesheet;
        mPageId = pageId;
		// This must stay last, because it reads mPageId and mId. The template must be non-null.
		processTemplate(template);
	}

    /**
     * Constructor
     *
     * @param key key associated with backing data store (NO_KEY indicates unknown)
     * @param id ID
     * @param type type
     * @param template template name
     * @param title title
     * @param header header
     * @param text text body
     * @param image Image wrapper model for related image src
     * @param action action
     * @param uri URI
     * @param extra extra
     * @param cost cost
     * @param rating rating as an Integer
     * @param stylesheet stylesheet
     */
    public Item(final long key, final String id, final String type, final String template,
            final String title, final String header, final String text,
            final Image image, final String action, final String uri, final String extra,
            final String cost, final Integer rating, final Stylesheet stylesheet)
    {
        this(key, id, type, template, title, header, text, image, action, uri, extra, cost, rating, stylesheet, null);
    }

	/**
	 * Constructor
	 * @param id ID
	 * @param type type
	 * @param template template name
	 * @param title title
	 * @param header header
	 * @param text text body
	 * @param image Image wrapper model for related image src
	 * @param action action
	 * @param uri URI
	 * @param extra extra
	 * @param cost cost
	 * @param rating rating as an Integer
	 * @param stylesheet stylesheet
     * @param pageId pageId
	 */
	public Item(final String id, final String type, final String template,
            final String title, final String header, final String text,
            final Image image, final String action, final String uri, final String extra,
            final String cost, final Integer rating, final Stylesheet stylesheet, final String pageId)
	{
		this(NO_KEY, id, type, template, title, header, text, image, action, uri, extra, cost, rating, stylesheet, pageId);
	}

	/**
     * Constructor
     * @param id ID
     * @param type type
     * @param template template name
     * @param title title
     * @param header header
     * @param text text body
     * @param image Image wrapper model for related image src
     * @param action action
     * @param uri URI
     * @param extra extra
     * @param cost cost
     * @param rating rating as an Integer
     * @param stylesheet stylesheet
     */
    public Item(final String id, final String type, final String template,
            final String title, final String header, final String text,
            final Image image, final String action, final String uri, final String extra,
            final String cost, final Integer rating, final Stylesheet stylesheet)
    {
        this(id, type, template, title, header, text, image, action, uri, extra, cost, rating, stylesheet, null);
    }

	/**
	 * Clones the Item
	 * @return Item
	 */
	@Override
	public Item clone()
	{
		// Passes the processed template, and shares the Image and Stylesheet references. Sub-items
		// are not carried over.
		Item result = new Item(mKey,mId,mType,mTemplate,mTitle,mHeader,mText,mImage,mAction,mUri,mExtra,mCost,mRating,mStylesheet
        );

		return result;
	}

	/**
	 * Retrieves the action
	 * @return action
	 */
	@Override
    public String getAction()
	{
		return mAction;
	}

	/**
	 * Retrieves the cost
	 * @return cost data
	 */
	public String getCost()
	{
		return mCost;
	}

	/**
	 * Retrieves the extra data
	 * @return extra data
	 */
	@Override
    public String getExtra()
	{
		return mExtra;
	}

	/**
	 * Retrieves the header
	 * @return header
	 */
	@Override
    public String getHeader()
	{
		return mHeader;
	}

	/**
	 * Retrieves the backing key for this Item
	 * @return key; NO_KEY if unknown
	 */
	@Override
	public long getKey()
	{
		return mKey;
	}

	/**
	 * Retrieves the rating value
	 * @return rating value
	 */
	public Integer getRating()
	{
		return mRating;
	}


	/**
	 * Retrieves the rating as a descriptive string.
	 * @param res Resources
	 * @return rating string
	 */
	public String getRatingDesc(final Resources res)
	{
		String result;
		final int rating_id;

        // The rating counts half stars: 1 is half a star, 10 is five stars. A null mRating is
        // treated as no rating.
        switch(mRating == null ? 0 : mRating){
			case 1:
				rating_id = R.string.star_rating_half;
				break;
			case 2:
				rating_id = R.string.star_rating_one;
				break;
			case 3:
				rating_id = R.string.star_rating_one_and_half;
				break;
			case 4:
				rating_id = R.string.star_rating_two;
				break;
			case 5:
				rating_id = R.string.star_rating_two_and_half;
				break;
			case 6:
				rating_id = R.string.star_rating_three;
				break;
			case 7:
				rating_id = R.string.star_rating_three_and_half;
				break;
			case 8:
				rating_id = R.string.star_rating_four;
				break;
			case 9:
				rating_id = R.string.star_rating_four_and_half;
				break;
			case 10:
				rating_id = R.string.star_rating_five;
				break;
			default:
				rating_id=0;
		}

		// Ratings outside 1 to 10 fall back to the raw number as text.
		if(rating_id != 0)
		{
			result = res.getString(rating_id);
		}
		else
		{
			// Returns this, as there is no known translation
			result = mRating == null ? "" : mRating.toString();
		}

		return result;
	}

    /**
	 * Retrieves the ID
	 * @return ID
	 */
	@Override
    public String getId()
	{
		return mId;
	}

	/**
	 * Retrieves the related image
	 * @return Image
	 */
	@Override
    public Image getImage()
	{
		return mImage;
	}

	/**
	 * Retrieves the stylesheet
	 * @return stylesheet
	 */
	@Override
    public Stylesheet getStylesheet() {
        return mStylesheet;
    }

	/**
	 * Retrieves template
	 * @return template
	 */
	@Override
    public String getTemplate() {
        return mTemplate;
    }

	/**
	 * Retrieves text body
	 * @return text
	 */
	@Override
    public String getText()
	{
		return mText;
	}

	/**
	 * Retrieves the title
	 * @return title
	 */
	@Override
    public String getTitle()
	{
		return mTitle;
	}

	/**
	 * Retrieves the data type
	 * @return data type
	 */
	@Override
    public String getType() {
        return mType;
    }

    /**
     * Retrieves the raw template
     * @return raw template
     */
    @Override
    public String getRawTemplate() {
        return mRawTemplate;
    }

	/**
	 * Retrieve the URI
	 * @return URI
	 */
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
	 * Sets the action
	 * @param action new action
	 */
	public void setAction(final String action)
	{
		this.mAction = action;
	}

	/**
	 * Sets the cost
	 * @param cost new cost value
	 */
	public void setCost(final String cost)
	{
		this.mCost = cost;
	}

	/**
	 * Sets the extra data
	 * @param extra new extra data value
	 */
	public void setExtra(final String extra)
	{
		this.mExtra = extra;
	}

	/**
	 * Sets the header
	 * @param header new header data value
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
	 * Sets the rating value
	 * @param rating new rating value
	 */
	public void setRating(final Integer rating)
	{
		this.mRating = rating;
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
	 * Sets the stylesheet
	 * @param stylesheet new stylesheet
	 */
	public void setStylesheet(final Stylesheet stylesheet) {
        this.mStylesheet = stylesheet;
    }

	/**
	 * Sets the template
	 * @param template new template
	 */
	public void setTemplate(final String template) {
        this.mTemplate = template;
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
	 * Sets the type
	 * @param type new type value
	 */
	public void setType(final String type)
	{
		this.mType = type;
	}

    /**
     * Sets the raw template
     * @param template new template
     */
    public void setRawTemplate(final String template)
    {
        this.mRawTemplate = template;
    }

	/**
	 * Sets the URI
	 * @param uri new URI value
	 */
	public void setUri(final String uri) {
        this.mUri = uri;
    }

    /**
     *   search处理 :
     *     1、template 中， |search:= 之前为需要进行显示的内容。
     *     2、template 中， |search:= 之后为需要进行search keyword的内容。
     * @param template raw template
     */
    public void processTemplate(String template)
    {
        String SEARCH_KEYWORD_HEAD = "|search:=";

        // For example, "card|search:=news, sports" leaves the template "card" and passes "news,
        // sports" to the keyword index.
        int search_index = template.indexOf(SEARCH_KEYWORD_HEAD);
        if (search_index != -1)
        {
            String searchRawString = template.substring(search_index + SEARCH_KEYWORD_HEAD.length(), template.length());
            // Each call adds entries to the static index, so building the same item twice
            // registers its keywords twice.
            ItemSearchData.setSearchRawData(searchRawString, mPageId, mId);

            template = template.substring(0, search_index);
        }

        setTemplate(template);
    }


    /**
     * Formatted String representation of this Item
     * @return String
     */
    @Override
    public String toString()
    {
        final XmlSerializer xmlSerializer = Xml.newSerializer();
        final StringWriter writer = new StringWriter();
        String result;

        try
        {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", false);
            xmlSerializer.setPrefix(XML_NAMESPACE, XML_NAMESPACE);
            xmlSerializer.startTag(XML_NAMESPACE, "item");
            // The serializer needs non-null attribute values, hence stripNull on every field.
            xmlSerializer.attribute(XML_NAMESPACE, "id", stripNull(mId));
            xmlSerializer.attribute(XML_NAMESPACE, "type", stripNull(mType));
            xmlSerializer.attribute(XML_NAMESPACE, "template", stripNull(mTemplate));
            xmlSerializer.attribute(XML_NAMESPACE, "title", stripNull(mTitle));
            xmlSerializer.attribute(XML_NAMESPACE, "header", stripNull(mHeader));
            xmlSerializer.attribute(XML_NAMESPACE, "text", stripNull(mText));
            xmlSerializer.attribute(XML_NAMESPACE, "action", stripNull(mAction));
            xmlSerializer.attribute(XML_NAMESPACE, "uri", stripNull(mUri));
            xmlSerializer.attribute(XML_NAMESPACE, "extra", stripNull(mExtra));
            xmlSerializer.endTag(XML_NAMESPACE, "item");
            xmlSerializer.endDocument();
            result = writer.toString();
        }
        catch(final Exception ex)
        {
            // error occurred, return pseudo-representation
            result = super.toString();
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Utility method to strip null values
     * @param arg value to filter
     * @return arg if arg is non-null; return empty String otherwise
     */
    private String stripNull(final String arg)
    {
        return arg == null ? "" : arg;
    }

    /**
     * Returns the subItem with the given Item ID
     *
     * @param itemID the ID of the desired subItem
     * @return Item or null
     */
	public Item getSubItem(String itemID) {
		Item result = null;

        // Only IDs recorded through setSubItems or addToSubItems are found. A list obtained from
        // getSubItems and changed directly is not indexed.
        if(mItemsById != null && mItemsById.get(itemID) != null)
        {
            final int index = mItemsById.get(itemID);
            result = subItems.get(index);
        }

		return result;
	}

	/**
	 * Retrieves a list of subItems
	 * @return list of subItems (created empty if not yet set)
	 */
	public List<Item> getSubItems()
	{
		if(subItems == null)
		{
			subItems = new ArrayList<Item>();
		}
		return subItems;
	}

	/**
	 * Sets the subItems for this Item
	 *
     * @param subItems the updated sub items for this Item
	 */
    public void setSubItems(final List<Item> subItems)
	{
		this.subItems = subItems;

        // maintain the stored index-by-ID map
        mItemsById.clear();
        int index = 0;
        // With duplicate IDs the last index wins.
        for(final Item item : subItems)
        {
            mItemsById.put(item.getId(), index++);
        }
	}

	/**
	 * Adds an Item to the subItems of this Item
	 * @param subItem new subItem
	 */
	public void addToSubItems(final Item subItem)
	{
		if(subItems==null)
		{
			subItems = new ArrayList<Item>();
		}
		subItems.add(subItem);
        // Records the index of the item just appended.
        mItemsById.put(subItem.getId(), subItems.size() - 1);
	}

	public String getParent()
	{
		return parent;
	}

	public void setParent(final String parent)
	{
		this.parent = parent;
	}

}
