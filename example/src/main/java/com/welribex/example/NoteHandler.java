/*
 * Keeps notes in a map inside the handler and answers four actions: list all notes, show the
 * collection URLs, create a note from request data, and view one note by id. Create binds the
 * request onto a fresh Note and stores it only when the binding reports no errors. It then gives
 * the note a generated id and returns the note with its view URL.
 */
package com.welribex.example;

import com.welribex.framework.restful.AbstractRestfulRequestHandler;
import com.welribex.framework.restful.RestfulHandleContext;
import com.welribex.framework.restful.RestfulUrlRuler;
import com.welribex.framework.util.DomainObjectUtils;
import com.welribex.framework.util.UUID;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

/**
 * Notes kept in memory, served under /service/restful/Note/...
 */
public class NoteHandler extends AbstractRestfulRequestHandler {
	/**
	 * Every request the handler serves shares this map, so it is a concurrent map; nothing here
	 * writes the notes anywhere else.
	 */
	private final Map<String, Note> notes = new ConcurrentHashMap<String, Note>();

	public String getModule() {
		return DomainObjectUtils.getEntityName(Note.class);
	}

	/** GET /service/restful/Note/collection/list */
	public Object list(RestfulHandleContext context) {
		// The list is a new list of the current notes, so notes added later do not show up in a
		// list already returned.
		return new ArrayList<Note>(notes.values());
	}

	/** Any other collection action: where the actions are. */
	public Object welcome(RestfulHandleContext context) {
		// LinkedHashMap keeps the entries in insertion order, list first and then create.
		Map<String, String> urls = new LinkedHashMap<String, String>();
		urls.put("list", RestfulUrlRuler.getCollectionUrl(Note.class, "list"));
		urls.put("create", RestfulUrlRuler.getCollectionUrl(Note.class, "create"));
		return urls;
	}

	/** POST /service/restful/Note/collection/create, form fields or a JSON body. */
	public Object create(RestfulHandleContext context) {
		Note note = new Note();
		BindingResult result = bind(context, note);
		if (result.hasErrors()) {
			Map<String, String> errors = new LinkedHashMap<String, String>();
			// Each field error maps its field name to its default message; a field with several
			// errors keeps only the last one, because put overwrites.
			for (FieldError error : result.getFieldErrors()) {
				errors.put(error.getField(), error.getDefaultMessage());
			}
			return createJSONResponse(HttpStatus.BAD_REQUEST.value(), errors);
		}
		// The id is set only after binding succeeds and overwrites any id bound from the request.
		note.setId(UUID.generateUUID());
		notes.put(note.getId(), note);
		Map<String, Object> created = new LinkedHashMap<String, Object>();
		created.put("note", note);
		created.put("url", RestfulUrlRuler.getEntityUrl(note, "view"));
		return createJSONResponse(HttpStatus.CREATED.value(), created);
	}

	/** GET /service/restful/Note/{id}/view */
	public Object view(String id, RestfulHandleContext context) {
		Note note = notes.get(id);
		// An unknown id gives a 404 with a short text message instead of a null body.
		return note != null ? createJSONResponse(note) : createJSONResponse(HttpStatus.NOT_FOUND.value(), "no note " + id);
	}
}
