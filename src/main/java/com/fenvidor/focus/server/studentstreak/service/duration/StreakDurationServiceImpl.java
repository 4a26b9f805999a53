package com.fenvidor.focus.server.studentstreak.service.duration;

import com.fenvidor.focus.server.streak.dto.StreakDTO;
import com.fenvidor.focus.server.student.view.StudentView;
import com.fenvidor.focus.server.studentstreak.repository.StudentStreakRepository;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StreakDurationServiceImpl implements StreakDurationService {

	/**
	 * These names are stored as streak_type, and existing rows are looked up by them, so renaming
	 * one orphans its stored streaks.
	 */
	public static final String DAYS_IN_A_ROW = "DAYS_IN_A_ROW";
	public static final String WEEKS_IN_A_ROW = "WEEKS_IN_A_ROW";
	public static final String MONTHS_IN_A_ROW = "MONTHS_IN_A_ROW";

	@Autowired
	private StudentStreakRepository studentStreakRepository;

	/**
	 * The first day of the period (day, Monday-to-Sunday week or calendar month) the day falls in.
	 */
	static LocalDate periodStart(LocalDate day, ChronoUnit unit) {
		switch (unit) {
		case WEEKS:
			// A Monday maps to itself, and Sunday maps back six days.
			return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		case MONTHS:
			return day.withDayOfMonth(1);
		default:
			return day;
		}
	}

	/**
	 * How many periods in a row, back from the current period (the one today falls in) or the one
	 * before it, hold at least one of the days: 0 when neither of those two holds one.
	 */
	static long countPeriodsInARow(List<LocalDate> days, ChronoUnit unit, LocalDate today) {
		// Logins in the same period collapse to one period start. With WEEKS, logins on Monday the
		// 8th and Wednesday the 10th both become the 8th.
		TreeSet<LocalDate> periods = new TreeSet<>();
		for (LocalDate day : days) {
			periods.add(periodStart(day, unit));
		}
		LocalDate expected = periodStart(today, unit);
		// This is the grace for a login that may still come today. On Wednesday the 12th with
		// DAYS: logins on the 10th and 11th give 2, logins on the 9th to the 12th give 4, and a
		// last login on the 10th gives 0.
		if (!periods.contains(expected)) {
			// Stepping back from a period start keeps it a period start: a Monday stays a Monday
			// and the 1st stays the 1st.
			expected = expected.minus(1, unit);
		}
		long count = 0;
		while (periods.contains(expected)) {
			count++;
			expected = expected.minus(1, unit);
		}
		return count;
	}

	private StreakDTO addStreak(StudentView student, String streak_type, ChronoUnit unit) {
		// This unboxes the view's Long, so a null student_id throws here.
		long student_id = student.getStudent_id();
		// The count is recomputed from every login day each time, not incremented from the stored
		// value, and today comes from the JVM's default zone.
		long count = countPeriodsInARow(studentStreakRepository.findLoginDays(student_id), unit, LocalDate.now());
		return studentStreakRepository.save(student_id, streak_type, count);
	}

	@Override
	public StreakDTO addStreakDays(StudentView student) {
		return addStreak(student, DAYS_IN_A_ROW, ChronoUnit.DAYS);
	}

	@Override
	public StreakDTO addStreakWeek(StudentView student) {
		return addStreak(student, WEEKS_IN_A_ROW, ChronoUnit.WEEKS);
	}

	@Override
	public StreakDTO addStreakMonth(StudentView student) {
		return addStreak(student, MONTHS_IN_A_ROW, ChronoUnit.MONTHS);
	}

}
