/*
 * Response bean that adds a public list of ProjectInfo records, held in result.
 */
package com.privovia.workersign.domain;

import com.privovia.workersign.utils.gsonutils.BaseEntryBean;

import java.util.List;

public class ProjectEntry extends BaseEntryBean {
	public List<ProjectInfo> result;
}
