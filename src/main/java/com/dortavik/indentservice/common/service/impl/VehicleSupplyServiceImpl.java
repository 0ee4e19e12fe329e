/*
 * Refreshes a stored supply record for each vehicle returned by the vehicle service, using a
 * remote availability endpoint that reports the node where each vehicle becomes available and
 * when. updateVehicleSupply loads all existing records into a map keyed by vehicle number. It
 * creates a bare record for any vehicle without one, then fills node, zone and timestamp from the
 * response. Updated records are saved in one batch at the end, and a failure for one vehicle is
 * logged without stopping the rest.
 */
package com.dortavik.indentservice.common.service.impl;

import com.dortavik.common.model.Vehicle;
import com.dortavik.common.service.VehicleService;
import com.dortavik.indentservice.common.dto.VehicleAvailabilityDto;
import com.dortavik.indentservice.common.model.VehicleSupply;
import com.dortavik.indentservice.common.model.Zone;
import com.dortavik.indentservice.common.repository.VehicleSupplyRepository;
import com.dortavik.indentservice.common.service.VehicleSupplyService;
import com.dortavik.indentservice.common.service.ZoneService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class VehicleSupplyServiceImpl implements VehicleSupplyService {

	/**
	 * This is a format template: String.format fills it with the vehicle number as the single
	 * argument to build each request URL.
	 */
	@Value("${prime.tracking.vehicle.availability.url}")
	private String vehicleAvailabilityUrl;

	@Autowired
	private VehicleSupplyRepository vehicleSupplyRepository;

	@Autowired
	private VehicleService vehicleService;

	@Autowired
	private ZoneService zoneService;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateVehicleSupply() {
		List<Vehicle> vehicleList = vehicleService.getVehicles();
		log.info("[VEHICLE SUPPLY] updating vehicle availability info for {} vehicles", vehicleList.size());
		// The map is built once before the loop, so each vehicle costs a map lookup rather than a
		// query. Records created inside the loop are not added to it.
		Map<String, VehicleSupply> vehicleNumberToVehAvailMap = getVehicleNumberToVehicleAvailabilityMap();
		List<VehicleSupply> listToSave = new ArrayList<>();
		vehicleList.forEach(v -> {
			try {
				RestTemplate restTemplate = new RestTemplate();
				String replaceUrl = String.format(vehicleAvailabilityUrl, v.getVehicleNumber());
				VehicleAvailabilityDto availabilityDto = restTemplate.getForObject(replaceUrl,
						VehicleAvailabilityDto.class);
				VehicleSupply vehicleSupply = vehicleNumberToVehAvailMap.get(v.getVehicleNumber());
				// A new record is saved at once, even if the remote call returns no body. It joins
				// the batch only when availability data arrives.
				if (null == vehicleSupply) {
					vehicleSupply = VehicleSupply.builder().vehicleNumber(v.getVehicleNumber())
							.vehicleType(v.getVehicleType()).build();
					vehicleSupplyRepository.save(vehicleSupply);
				}
				if (null != availabilityDto) {
					Zone zone = zoneService.getZoneFromNode(availabilityDto.getAvailableNodeType(),
							availabilityDto.getAvailableNodeId());
					vehicleSupply.setNodeType(availabilityDto.getAvailableNodeType());
					vehicleSupply.setNodeId(availabilityDto.getAvailableNodeId());
					// The node fields and timestamp are still set when no zone matches the node.
					if (null != zone) {
						vehicleSupply.setZoneId(zone.getId());
					} else {
						log.info("[VEHICLE SUPPLY] did not get zone id for node type {} id {}",
								availabilityDto.getAvailableNodeType(), availabilityDto.getAvailableNodeId());
					}
					vehicleSupply.setAvailabilityTimestamp(availabilityDto.getAvailableTime());
					listToSave.add(vehicleSupply);
				} else {
					log.info("[VEHICLE SUPPLY] did not receive availability info for vehicle {}",
							v.getVehicleNumber());
				}
			} catch (Exception e) {
				// Catching inside the lambda limits any error, including a failed HTTP call, to
				// this vehicle. Records already queued in listToSave stay queued.
				log.info("[VEHICLE SUPPLY] error while saving supply data for vehicle {}", v.getVehicleNumber());
				e.printStackTrace();
				System.out.println("[VEHICLE SUPPLY] error while saving supply data for vehicle " + v.getVehicleNumber());
			}
		});
		log.info("[VEHICLE SUPPLY] saved total {} vehicle supply", listToSave.size());
		// Only records that received availability data are in this batch.
		vehicleSupplyRepository.save(listToSave);
	}

	private Map<String, VehicleSupply> getVehicleNumberToVehicleAvailabilityMap() {
		List<VehicleSupply> availabilityList = vehicleSupplyRepository.findAll();
		// Collectors.toMap throws IllegalStateException if two stored records share a vehicle
		// number, which aborts the update before any vehicle is processed.
		return availabilityList.stream()
				.collect(Collectors.toMap(VehicleSupply::getVehicleNumber, Function.identity()));
	}

}
