/*
 * Bundles a student's AccountDTO with its StudentCoreDTO. StudentService.getDetailByToken returns
 * this pair.
 */
package com.fenvidor.focus.server.student.wrapper;

import com.fenvidor.focus.server.account.dto.AccountDTO;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentDetailWrapper {
	private AccountDTO account;
	private StudentCoreDTO student;
}
