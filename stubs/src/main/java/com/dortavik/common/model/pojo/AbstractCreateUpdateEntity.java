// Replacement for the maker's shared library class com.dortavik.common.model.pojo.AbstractCreateUpdateEntity (not available).
package com.dortavik.common.model.pojo;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AbstractCreateUpdateEntity implements Serializable {
}
