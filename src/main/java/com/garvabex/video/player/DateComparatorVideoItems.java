/*
 * Sorts VideoItems by getTime in descending order, because rhs is compared with lhs.
 */
package com.garvabex.video.player;

import java.util.Comparator;

public class DateComparatorVideoItems implements Comparator<VideoItems> {

    @Override
    public int compare(VideoItems lhs, VideoItems rhs) {

        return rhs.getTime().compareTo(lhs.getTime());
    }
}
