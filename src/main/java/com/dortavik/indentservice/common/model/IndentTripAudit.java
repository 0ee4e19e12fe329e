/*
 * JPA entity for rows of indent_trips_audit, each recording one change to an indent trip: when it
 * happened, a Status-typed change kind, who made it and a log text, linked to its IndentTrip;
 * Lombok generates the accessors and toString.
 */
package com.dortavik.indentservice.common.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.joda.ser.DateTimeSerializer;
import com.dortavik.indentservice.common.enums.Status;

import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@ToString
@Getter
@Setter
@Entity
@Table(name="indent_trips_audit")
public class IndentTripAudit {
	
	/**
	 * The database identity column assigns this value, so it stays null until the row is inserted.
	 */
	@Id
	@Column(name="indent_trip_audit_id")
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	BigInteger indentTripAuditId;
	
	/**
	 * Jadira's type maps the Joda DateTime to the timestamp column, and Jackson writes it with the
	 * Joda serializer.
	 */
	@Column(name="change_time")
	@Temporal(TemporalType.TIMESTAMP)
	@Type(type="org.jadira.usertype.dateandtime.joda.PersistentDateTime")
	@JsonSerialize(using=DateTimeSerializer.class)
	DateTime changeTime;
	
	/**
	 * Stored as the constant's name, so renaming a Status constant leaves existing rows
	 * unreadable.
	 */
	@Column(name="change_type")
	@Enumerated(EnumType.STRING)
	Status changeType;
	
	@Column(name="changed_by")
	String changedBy;
	
	@Column(name="change_log")
	String changeLog;
	
	/**
	 * Many audit rows can reference one trip through the indent_trip_id foreign key.
	 */
	@ManyToOne
	@JoinColumn(name="indent_trip_id")
	IndentTrip indentAuditTrip;
	
}
