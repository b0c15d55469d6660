/*
 * Wraps a list of ReviewData; the class has only a getter, and nothing in it assigns the list.
 */
package com.obsavan.bean.crucible.xstream;

import java.util.List;

public class Reviews {
    private List<ReviewData> reviewDataList;

    public List<ReviewData> getReviewDataList() {
        return reviewDataList;
    }
}
