/*
 * Gives the import path duplicate checks and saves for single bands. Both methods are MANDATORY,
 * so they run only inside a transaction the caller has already opened and fail otherwise. A band
 * counts as a duplicate when a stored band shares its name and genre, or its establishment date.
 */
package ru.pelrator.is1.service;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

import java.util.logging.Logger;

import ru.pelrator.is1.entity.MusicBand;
import ru.pelrator.is1.repository.MusicBandRepository;

@ApplicationScoped
public class MusicBandImportService {

    private static final Logger logger = Logger.getLogger(MusicBandImportService.class.getName());

    @Inject
    private MusicBandRepository musicBandRepository;

    @Transactional(Transactional.TxType.MANDATORY)
    public boolean isDuplicate(MusicBand band) {
        Long nameGenreCount = musicBandRepository.checkNameGenreUnique(
                band.getName(), band.getGenre(), 0L);
        if (nameGenreCount > 0) {
            return true;
        }

        Long establishmentDateCount = musicBandRepository.checkEstablishmentDateUnique(
                band.getEstablishmentDate(), 0L);
        return establishmentDateCount > 0;
    }

    @Transactional(Transactional.TxType.MANDATORY)
    public MusicBand createBand(MusicBand band) {
        return musicBandRepository.save(band);
    }
}
