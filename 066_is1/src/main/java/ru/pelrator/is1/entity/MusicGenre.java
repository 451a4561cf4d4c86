package ru.pelrator.is1.entity;

/**
 * Genre of a music band, stored by name.
 */
public enum MusicGenre {
    ROCK,
    PUNK_ROCK,
    POST_PUNK,
    JAZZ,
    BLUES,
    POP
}
