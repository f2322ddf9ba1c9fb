/*
 * Searches the loaded content for items that match a free-text query and hands them to a listener,
 * best match first. getSearchResults normalises the query and starts an AsyncTask. The task's
 * onPreExecute reads the current content on the UI thread, and doInBackground strips non-letters,
 * splits on spaces, tallies hits per item through the word-to-entries index and sorts them.
 * onPostExecute then passes the list to the listener. The query, word list, tally and result list
 * are instance fields that every task from one engine reuses, while the stop-word set is static
 * and built on first use.
 */
package com.evdaro.zone.lib.core.search;

import android.os.AsyncTask;

import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.ItemSearchData;
import com.evdaro.zone.lib.core.data.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemSearchEngine {

	/**
	 * Content read on the UI thread in onPreExecute and used by doSearch on the worker thread;
	 * when it is null, doSearch skips the lookup entirely.
	 */
	private Content mContent;
	private static Set<String> sCommonWords;
	private final List<Item> mSearchResult = new ArrayList<Item>();
	/**
	 * Tally keyed by item id, so an item reached through several words or index entries stays one
	 * result.
	 */
	private final Map<String, RawSearchResult> mRawResult = new HashMap<String, ItemSearchEngine.RawSearchResult>();
	/**
	 * Word-to-entries index taken once at construction; each entry names a page id and an item id
	 * that doSearch resolves against mContent.
	 */
	private final Map<String, ArrayList<ItemSearchData.SearchData>> mSearchMap = ItemSearchData
			.getSearchMap();

	private String mSearchString;
	private List<String> mSearchWordList;
	private final IItemSearchResponseListener mResponseListener;

	public ItemSearchEngine(IItemSearchResponseListener listener) {
		this.mResponseListener = listener;
	}

	public void getSearchResults(String searchString) {

		// searchString must be non-null; it is normalised here on the calling thread, so "  Red
		// Apple " becomes "red apple" before the task runs.
		this.mSearchString = searchString.trim().toLowerCase();
		new ItemSearchTask().execute();
	}

	private void stripSpecialCharacters() {
		// Keeps only ASCII letters and whitespace, so "rock & roll!" becomes "rock  roll"; the
		// doubled space later splits into an empty token, which the length check in doSearch
		// discards.
		mSearchString = mSearchString.replaceAll("[^a-zA-Z\\s]", "");

	}

	private void doSearch() {
		if (mContent != null) {
			mRawResult.clear();
			// loc is the word's position in the split query, empty tokens included, and becomes
			// the rank of any item first found through that word.
			for (int loc = 0; loc < mSearchWordList.size(); loc++) {
				String word = mSearchWordList.get(loc).trim();
				// A word is used only if it is not a stop word, has at least three characters and
				// is a key of the index; for example "the", "go" and unknown words add nothing.
				if (!sCommonWords.contains(word) && word.length() >= 3 && mSearchMap.containsKey(word)) {
					ArrayList<ItemSearchData.SearchData> searchData = mSearchMap.get(word);
					for (int numData = 0; numData < searchData.size(); numData++) {
						Page page = mContent.getPage(searchData.get(numData).getPageId());
						// Entries whose page or item no longer exists in the content are skipped
						// rather than failing.
						if (page != null) {
							Item item = page.getItem(searchData.get(numData).getItemId());
							if (item != null) {
								// Each index entry that resolves to the item adds one hit; the
								// rank stays that of the word that found it first.
								if (mRawResult.containsKey(item.getId())) {
									RawSearchResult rawResult = mRawResult.get(item.getId());
									rawResult.setHitCount(rawResult.getHitCount() + 1);
									mRawResult.put(item.getId(), rawResult);
								} else {
									mRawResult.put(item.getId(), new RawSearchResult(item, 1, loc));
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Replaces mSearchResult in place; the listener receives a separate copy each time.
	 */
	private void sortList() {
		List<RawSearchResult> list = new ArrayList<ItemSearchEngine.RawSearchResult>(mRawResult.values());
		// Sorted by RawSearchResult.compareTo, which puts more hits first and then lower rank.
		Collections.sort(list);
		mSearchResult.clear();
		for (RawSearchResult result : list) {
			mSearchResult.add(result.getItem());
		}
	}
	
	private void generateCommonWordsSet() {
		if (sCommonWords == null) {
			sCommonWords = new HashSet<String>();
			sCommonWords.add("the");
			sCommonWords.add("of");
			sCommonWords.add("to");
			sCommonWords.add("and");
			sCommonWords.add("a");
			sCommonWords.add(" ");
			sCommonWords.add("in");
			sCommonWords.add("is");
			sCommonWords.add("it");
			sCommonWords.add("you");
			sCommonWords.add("that");
			sCommonWords.add("he");
			sCommonWords.add("was");
			sCommonWords.add("for");
			sCommonWords.add("on");
			sCommonWords.add("are");
			sCommonWords.add("with");
			sCommonWords.add("as");
			sCommonWords.add("i");
			sCommonWords.add("what");
			sCommonWords.add("when");
			sCommonWords.add("who");
			sCommonWords.add("this");
		}
	}

	private class ItemSearchTask extends AsyncTask<Void, Void, List<Item>> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the content is read there and not
			// from the worker.
			mContent = CoreZone.getContent();
			super.onPreExecute();
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			// load the list of common words to ignore
			generateCommonWordsSet();
			
			// Order matters: the stop-word set must exist before doSearch reads it, and stripping
			// must happen before the split.
			stripSpecialCharacters();

			// Splits on single spaces only, so runs of spaces give empty strings that doSearch
			// ignores.
			mSearchWordList = Arrays.asList(mSearchString.split(" "));
			doSearch();
			sortList();
			return new ArrayList<Item>(mSearchResult);
		}

		@Override
		protected void onPostExecute(List<Item> result) {
			super.onPostExecute(result);

			if (mResponseListener != null) {
				// Passes a copy, so a later search does not change the delivered list.
				mResponseListener.onItemSearchSuccess(result);
			}
		}
	}

	/**
	 * One candidate item with its hit count and the position of the query word that first matched
	 * it.
	 */
	class RawSearchResult implements Comparable<RawSearchResult> {
		private int mHitCount;
		private final int mRank;
		private final Item mItem;

		public RawSearchResult(Item item, int count, int rank) {
			mItem = item;
			mHitCount = count;
			mRank = rank;
		}

		public void setHitCount(int count) {
			mHitCount = count;
		}

		public int getHitCount() {
			return mHitCount;
		}

		public Item getItem() {
			return mItem;
		}

		public int compareTo(RawSearchResult another) {
			// More hits sort first, and equal hits fall back to the lower rank. For the query "red
			// apple": A matched by both words has 2 hits and rank 0, B only by "apple" has 1 and
			// rank 1, and C only by "red" has 1 and rank 0, giving A, C, B. Results equal in both
			// keys keep the HashMap's iteration order, because Collections.sort is stable.
			int hit = another.mHitCount - mHitCount;
			if (hit == 0) {
				return mRank - another.mRank;
			}
			return hit;
		}
	}
}
