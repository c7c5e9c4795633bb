package com.welribex.framework.cluster;

import java.io.Serializable;

/**
 * A member of the cluster, as Global registers and lists it.
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 1L;
}
