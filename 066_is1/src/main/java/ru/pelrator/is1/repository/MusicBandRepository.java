/*
 * Adds band-specific operations to the generic Long-keyed repository: name search, sorted paging,
 * aggregate statistics, single-step counter updates on one band, and uniqueness checks that take
 * an id to exclude. The implementation returns null from the counter updates and from
 * findWithMaxName when nothing applies.
 */
package ru.pelrator.is1.repository;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import ru.pelrator.is1.entity.MusicBand;
import ru.pelrator.is1.entity.MusicGenre;

public interface MusicBandRepository extends GenericRepository<MusicBand, Long> {
    List<MusicBand> findByNameContaining(String name);
    List<MusicBand> findAllSorted(String sortBy, boolean ascending, int page, int size);
    List<MusicBand> findByNameContainingSorted(String name, String sortBy, boolean ascending, int page, int size);
    Double getAverageAlbumsCount();
    MusicBand findWithMaxName();
    Map<Long, Long> groupByNumberOfParticipants();
    MusicBand addSingle(Long bandId);
    MusicBand removeParticipant(Long bandId);
    Long checkNameGenreUnique(String name, MusicGenre genre, Long excludeId);
    Long checkEstablishmentDateUnique(OffsetDateTime establishmentDate, Long excludeId);
}
