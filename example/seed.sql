-- Example library for the media store stand-in: two songs, a system ringtone and an alarm on the sd card.
-- Album 1 has the web application's music icon as its cover (the path is relative to the project's root).
INSERT INTO albums (_id, album_art) VALUES (1, 'src/main/webapp/icons/music.png');

INSERT INTO audio (volume, _data, title, album, album_id, artist, artist_id, duration, _size, mime_type, date_added, is_music)
VALUES ('external', '/sdcard/music/river.mp3', 'River Song', 'Blue Album', 1, 'Anna Lee', 7, 185000, 3456789, 'audio/mpeg', strftime('%s', 'now'), 1);

INSERT INTO audio (volume, _data, title, album, album_id, artist, artist_id, duration, _size, mime_type, date_added, is_music)
VALUES ('external', '/sdcard/music/friend.mp3', 'Old Friend''s Tune', 'Grey Album', 2, 'Bo Chen', 8, 0, 1048576, 'audio/mpeg', strftime('%s', 'now', '-20 days'), 1);

INSERT INTO audio (volume, _data, title, album, album_id, artist, artist_id, duration, _size, mime_type, date_added, is_ringtone)
VALUES ('internal', '/system/media/audio/ringtones/Bell.ogg', 'Bell', 'Sounds', 3, 'Phone', 9, 4000, 52000, 'audio/ogg', strftime('%s', 'now', '-400 days'), 1);

INSERT INTO audio (volume, _data, title, album, album_id, artist, artist_id, duration, _size, mime_type, date_added, is_alarm)
VALUES ('external', '/sdcard/ringtones/wake.mp3', 'Wake Up', 'Sounds', 3, 'Phone', 9, 12000, 190000, 'audio/mpeg', strftime('%s', 'now', '-2 days'), 1);
