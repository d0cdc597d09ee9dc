package com.ixvara.report.bean;

/**
 * The featured product of the points shop. It has the fields of any product, and it is one, so
 * the exchange screen can take it as a Productlist.
 */
public class MainProduct extends Productlist {
}
