/*
 * Serves files over REST. Each method fetches a file from FileApi, either by name, by id with a
 * record type, or as an export of a custom table. The result goes to the inherited getFile for the
 * download response, and any exception becomes the base class's failure response.
 */
package org.cyberix.api.rest.eir.file.impl;

import com.valrara.api.file.FileApi;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.commons.FileRecordsTypeEnum;
import org.cyberix.api.dto.flatfile.ExportDto;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.eir.file.FileRs;

@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class FileRsImpl extends org.cyberix.api.rest.eir.FileRs implements FileRs {

	@Inject
	private FileApi fileApi;

	@Override
	public Response downloadFile(String file) {
		try {
			return getFile(fileApi.getFile(file));
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response downloadFile(Long fileId, FileRecordsTypeEnum fileRecordsType) {
		try {
			// The record type picks which records of the stored file are returned.
			return getFile(fileApi.getFileRecords(fileId, fileRecordsType));
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response exportFile(String customTableCode, ExportDto exportDto) {
		try {
			return getFile(fileApi.exportCustomTable(customTableCode, exportDto));
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}
}
