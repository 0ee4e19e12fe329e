/*
 * Pairs a list of client routes with a map from integer ids to Route objects, exposed through
 * Lombok getters and setters.
 */
package com.dortavik.indentservice.common.dto;

import com.dortavik.common.model.ClientRoute;
import com.dortavik.common.model.Route;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SuggestedRoutesDto {

	private List<ClientRoute> clientRouteList;
	private Map<Integer, Route> idToRouteMap;
	
}
