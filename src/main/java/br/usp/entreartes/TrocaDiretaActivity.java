package br.usp.entreartes;

/**
 * Direct exchange of the selected prize: the same screen and request as the USP credit exchange.
 */
public class TrocaDiretaActivity extends TrocaCreditoUSPActivity {
}
