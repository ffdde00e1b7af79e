/*
 * Runs the writing_detail command of the homework writing manager through the request helper. It
 * checks which request attributes the command sets and that it forwards to no page.
 */
package com.torbefen.homework2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.torbefen.Jobs;
import com.torbefen.control.ActionForward;

class WritingManagerTest
{
	@Test
	void writingDetailKeepsTheDayAndPeriodButShowsNoPage()
	{
		// The day and period go in as enquiry_dt and enquiry_period but are read back as
		// select_enquiry_dt and period_type, so both pairs of names must change together.
		MockHttpServletRequest req = Jobs.request(null, "method=writing_detail", "enquiry_dt=2024-03-04", "enquiry_period=1_week");
		ActionForward forward = Jobs.run("/homework/WritingManager.sme", req);
		assertEquals("2024-03-04", req.getAttribute("select_enquiry_dt"));
		assertEquals("1_week", req.getAttribute("period_type"));
		assertNull(forward.getURL());
	}
}
