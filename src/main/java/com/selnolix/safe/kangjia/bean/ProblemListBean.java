package com.selnolix.safe.kangjia.bean;

/**
 * An item of problem/list (the FAQ). Nothing in the app reads its members yet, so it has no
 * fields; add them (named as the JSON keys) when the list adapter needs them.
 */
public class ProblemListBean {
}
