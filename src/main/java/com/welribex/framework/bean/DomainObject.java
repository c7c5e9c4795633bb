package com.welribex.framework.bean;

import java.io.Serializable;

/**
 * Marker of the objects the DAOs keep.
 */
public interface DomainObject extends Serializable {
}
