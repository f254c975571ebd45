// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.configuration.SystemParameterService;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.assignment.AssignmentService;
import com.valdador.pwfl.workflow.process.ProcessService;

/** Te same instancje, które są beanami kontekstu Springa; działa także przed jego startem. */
public class ServiceFactory {
	private static final ProcessService processService = new ProcessService();
	private static final ActivityService activityService = new ActivityService();
	private static final DocumentTemplateService documentTemplateService = new DocumentTemplateService();
	private static final DocumentService documentService = new DocumentService();
	private static final SystemParameterService systemParameterService = new SystemParameterService();
	private static final AssignmentService assignmentService = new AssignmentService();
	private static final RoleService roleService = new RoleService();
	private static final UserService userService = new UserService();
	private static final StructureService structureService = new StructureService();
	private static final SequenceService sequenceService = new SequenceService();

	public static ProcessService getProcessService() {
		return processService;
	}

	public static ActivityService getActivityService() {
		return activityService;
	}

	public static DocumentTemplateService getDocumentTemplateService() {
		return documentTemplateService;
	}

	public static DocumentService getDocumentService() {
		return documentService;
	}

	public static SystemParameterService getSystemParameterService() {
		return systemParameterService;
	}

	public static AssignmentService getAssignmentService() {
		return assignmentService;
	}

	public static RoleService getRoleService() {
		return roleService;
	}

	public static UserService getUserService() {
		return userService;
	}

	public static StructureService getStructureService() {
		return structureService;
	}

	public static SequenceService getSequenceService() {
		return sequenceService;
	}
}
