package com.meltara.pboc.service;

/** The bank account bound to the e-cash card. */
public class AssociatedAccount {
}
