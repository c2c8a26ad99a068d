package com.belronor.android.framework.app.settings.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The application's pages, in their order.
 */
public class PagesConfigurationHolder {

    private final List<PageConfiguration> mPages = new ArrayList<PageConfiguration>();

    PagesConfigurationHolder(String pageIds, int adPosition) {
        for (String pageId : pageIds.trim().split("\\s+")) {
            mPages.add(new PageConfiguration(pageId, adPosition));
        }
    }

    public List<PageConfiguration> getPagesConfiguration() {
        return Collections.unmodifiableList(mPages);
    }

    /**
     * @return the page of the id, null if there is none
     */
    public PageConfiguration getPageDefinition(String pageId) {
        for (PageConfiguration page : mPages) {
            if (page.getPageId().equals(pageId)) {
                return page;
            }
        }
        return null;
    }
}
