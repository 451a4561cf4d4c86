/*
 * Maps fitness_employee_roster rows. Each row holds an employee's code, name, mobile, age, gender,
 * city and work state, the chemist and outlet they belong to, duty type and status, with who
 * created and updated the row and when.
 */
package com.cyralor.onerx.service.fitness.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Entity
@Table(name = "fitness_employee_roster")
public class FitnessEmployeeRosterEntity {
    /**
     * Age is stored as a number and not derived from a birth date, so it does not change unless it
     * is written again.
     */
    private Integer age;
    private String chemistId;
    private String city;
    private String createBy;
    private Long createTimeMillis;
    private String dutyType;
    private String employeeCode;
    private String gender;
    /**
     * Filled by the database on insert (IDENTITY).
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String mobile;
    private String name;
    private String outletId;
    private String outletName;
    private String status;
    private String updateBy;
    private Long updateTimeMillis;
    private String workState;
}
