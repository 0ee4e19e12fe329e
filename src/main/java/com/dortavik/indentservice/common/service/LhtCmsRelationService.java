/*
 * Contract for persisting an LhtCmsRelation and returning the saved instance.
 */
package com.dortavik.indentservice.common.service;

import com.dortavik.indentservice.common.model.LhtCmsRelation;

public interface LhtCmsRelationService {
  LhtCmsRelation save(LhtCmsRelation lhtCmsRelation);
}
