package com.galretra.sixcompetition.home.bean;

/**
 * One post found by portal/search: the same fields as a home news row.
 */
public class SearchResultBean extends MatchNewsBean.ListBean {
}
