// Replacement for the maker's shared library class com.dortavik.common.service.ClientService (not available).
package com.dortavik.common.service;

import com.dortavik.common.model.Client;

import java.util.List;
import java.util.Map;

public interface ClientService {

  List<Client> getAllClientToBusiness();

  List<Client> getClientListForBusinessOwner(String businessOwner);

  Client getClient(Integer clientId);

  Map<String, Client> getClientCodeToClientMap();
}
