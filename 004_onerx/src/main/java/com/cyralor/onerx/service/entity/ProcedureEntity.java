package com.cyralor.onerx.service.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * The entity name is tests, so JPQL queries must refer to it as tests rather than by the class
 * name.
 */
@Entity(name = "tests")
@Table(name = "tests")
@FieldDefaults(level = AccessLevel.PRIVATE)
@DynamicUpdate
@DynamicInsert
@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ProcedureEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * As a primitive int, the key reads 0 until the provider assigns one on persist.
	 * GenerationType.AUTO leaves the choice of strategy to the provider.
	 */
	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.AUTO)
	private int id;
	
	@Column(name = "test_name")
	private String testName;
	
	

}
