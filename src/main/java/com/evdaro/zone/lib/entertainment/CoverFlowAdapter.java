package com.evdaro.zone.lib.entertainment;

/**
 * CoverFlow adapter over the sub-items stored under the cover-flow banner's key.
 */
public class CoverFlowAdapter extends GalleryAdapter {

    public CoverFlowAdapter(CoverFlowBannerItem coverFlowBannerItem) {
        super(coverFlowBannerItem, coverFlowBannerItem.itemKey());
    }
}
