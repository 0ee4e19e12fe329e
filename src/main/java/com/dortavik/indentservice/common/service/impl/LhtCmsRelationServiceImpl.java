/*
 * Spring service that fulfils LhtCmsRelationService by passing each save directly to the injected
 * repository.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.indentservice.common.model.LhtCmsRelation;
import com.dortavik.indentservice.common.repository.LhtCmsRelationRepository;
import com.dortavik.indentservice.common.service.LhtCmsRelationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LhtCmsRelationServiceImpl implements LhtCmsRelationService {

  @Autowired
  private LhtCmsRelationRepository lhtCmsRelationRepository;

  @Override
  public LhtCmsRelation save(LhtCmsRelation lhtCmsRelation) {
    // Hand back the repository's return value, since a merge of an existing entity can yield a
    // different instance.
    return lhtCmsRelationRepository.save(lhtCmsRelation);
  }
}
