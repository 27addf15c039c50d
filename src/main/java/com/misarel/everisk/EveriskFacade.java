/*
 * Empty class; Agent creates one instance in init and exposes it.
 */
package com.misarel.everisk;

public class EveriskFacade {








}
