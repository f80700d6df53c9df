/*
 * Empty marker type that lets the OAuth and single-token credential classes share one declared
 * type.
 */
package br.usp.entreartes.model;

public interface Credential {
    //VAZIO
}
