/*
 * Declares the /file endpoints for downloading a file, either by name or by numeric id, and for
 * exporting a custom table's rows as described by an ExportDto.
 */
package org.cyberix.api.rest.eir.file;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.commons.FileRecordsTypeEnum;
import org.cyberix.api.dto.flatfile.ExportDto;
import org.cyberix.api.rest.IBaseRs;

@Path("/file")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface FileRs extends IBaseRs {

    @GET
    @Path("/downloadFile")
    Response downloadFile(@QueryParam("file") String file);

    // fileId must parse as a Long and fileRecordsType must match an enum constant; JAX-RS answers
    // 404 when either conversion fails, and an absent fileRecordsType arrives as null.
    @GET
    @Path("/downloadFile/{fileId}")
    Response downloadFile(@PathParam("fileId") Long fileId, @QueryParam("fileRecordsType") FileRecordsTypeEnum fileRecordsType);

    @POST
    @Path("/exportFile/{customTableCode}")
    Response exportFile(@PathParam("customTableCode") String customTableCode, ExportDto exportDto);
}
