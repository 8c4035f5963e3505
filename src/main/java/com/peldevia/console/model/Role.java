package com.peldevia.console.model;

/**
 * Entity type of its REST controller; the rows themselves travel as maps.
 */
public class Role {
}
