// Replacement for the maker's shared library class com.dortavik.common.service.impl.ClientServiceImpl (not available).
package com.dortavik.common.service.impl;

import com.dortavik.common.model.Client;
import com.dortavik.common.repository.mysql.ClientMySQLRepository;
import com.dortavik.common.service.ClientService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientServiceImpl implements ClientService {

  @Autowired
  private ClientMySQLRepository clientMySQLRepository;

  @Override
  public List<Client> getAllClientToBusiness() {
    return (List<Client>) clientMySQLRepository.findAll();
  }

  @Override
  public List<Client> getClientListForBusinessOwner(String businessOwner) {
    return clientMySQLRepository.findByBusinessOwner(businessOwner);
  }

  @Override
  public Client getClient(Integer clientId) {
    return clientMySQLRepository.findOne(clientId);
  }

  @Override
  public Map<String, Client> getClientCodeToClientMap() {
    Map<String, Client> codeToClient = new HashMap<>();
    for (Client client : clientMySQLRepository.findAll()) {
      codeToClient.put(client.getCode(), client);
    }
    return codeToClient;
  }
}
