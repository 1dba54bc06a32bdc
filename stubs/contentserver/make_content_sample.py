# Makes stubs/content-sample/, the placeholder content folder of the content-server stand-in
# (contentserver.ContentServer): tiny PNGs (zlib/struct), sticker/theme/font zips in the layouts the
# app unzips, a 2-second tone (ffmpeg), and the small JSON files the server wraps.
# Usage: python3 stubs/contentserver/make_content_sample.py   (from the project root)
import json, os, shutil, struct, subprocess, tempfile, zipfile, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'content-sample')
FONT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..',
                    'src', 'main', 'assets', 'font', 'ICIELPANTON-LIGHT_0.OTF')
FIXED = (1980, 1, 1, 0, 0, 0)  # zip entry time, so the zips (and their MD5) stay the same


def png(w, h, pixel):
    """RGBA PNG; pixel(x, y) gives (r, g, b, a)."""
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def solid(w, h, rgb):
    return png(w, h, lambda x, y: rgb + (255,))


def disc(size, rgb):
    r = size / 2.0
    return png(size, size, lambda x, y: rgb + (255,) if (x + .5 - r) ** 2 + (y + .5 - r) ** 2 <= (r - 2) ** 2
               else (0, 0, 0, 0))


def put(rel, data):
    path = os.path.join(ROOT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def put_json(rel, obj):
    put(rel, (json.dumps(obj, indent=2, ensure_ascii=False) + '\n').encode('utf-8'))


def put_zip(rel, entries):
    """entries: list of (name, bytes or None for a folder entry)."""
    path = os.path.join(ROOT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            info = zipfile.ZipInfo(name, FIXED)
            info.compress_type = zipfile.ZIP_STORED if name.endswith('/') else zipfile.ZIP_DEFLATED
            info.external_attr = (0o40755 << 16 | 0x10) if name.endswith('/') else 0o644 << 16
            z.writestr(info, data or b'')


def tone(seconds, hz):
    out = os.path.join(tempfile.mkdtemp(), 'tone.mp3')
    subprocess.run(['ffmpeg', '-v', 'error', '-y', '-f', 'lavfi', '-i', 'sine=frequency=%d:duration=%d' % (hz, seconds),
                    '-ac', '1', '-b:a', '32k', '-map_metadata', '-1', '-fflags', '+bitexact', out], check=True)
    with open(out, 'rb') as f:
        return f.read()


if os.path.isdir(ROOT):
    shutil.rmtree(ROOT)

# Sticker packs: the zip holds <folder>/image_1.png ... image_<n>.png (unzipped into the extract dir).
STK = 'App/VideoEditor/Stickers/'
for folder, colours in (('Hearts', [(230, 40, 80), (250, 120, 150), (180, 0, 60), (255, 80, 40)]),
                        ('Stars', [(250, 200, 0), (60, 140, 250), (120, 220, 90)])):
    images = [disc(96, c) for c in colours]
    put_zip(STK + 'Sticker_Zip/%s.zip' % folder,
            [(folder + '/', None)] + [('%s/image_%d.png' % (folder, i + 1), d) for i, d in enumerate(images)])
    for i, c in enumerate(colours):
        put(STK + 'Sticker_List_Thumb/%s/image_%d.png' % (folder, i + 1), disc(48, c))
    put(STK + 'Sticker_Tab_Icon/%s.png' % folder, disc(32, colours[0]))
    put(STK + 'Sticker_IMG_Pack/%s.png' % folder, solid(160, 90, colours[0]))

# Theme: Source/<name>.zip holds <name>/theme.json, <name>/Image/theme<i>.png, <name>/Audio/<audio>.mp3.
THM = 'App/VideoEditor/Themes/'
name, frames = 'sunset', [(250, 140, 60), (230, 90, 70), (120, 60, 130)]
theme = {
    'theme_name': name, 'theme_download_url': name + '.zip', 'thumb_url': name + '.png',
    'total_files': 3 + len(frames) + 1, 'duration_image': 3, 'downloaded': 0, 'id': 2, 'offline': 0,
    'transition': 0, 'volume': 100,
    'gifs': [{'type': 0, 'size': len(frames), 'urls': '', 'duration': 2, 'startAt': 0, 'endAt': 2, 'fps': 2}],
    'stickers': [], 'filters': [], 'subtitles': [],
    'music': {'audio_name': name, 'audio_url': name + '.mp3', 'duration': 2},
}
put_zip(THM + 'Source/%s.zip' % name,
        [(name + '/', None), (name + '/theme.json', json.dumps(theme, indent=2).encode()), (name + '/Image/', None)]
        + [('%s/Image/theme%d.png' % (name, i + 1), solid(180, 320, c)) for i, c in enumerate(frames)]
        + [(name + '/Audio/', None), ('%s/Audio/%s.mp3' % (name, name), tone(2, 440))])
put(THM + 'Thumb/%s.png' % name, solid(120, 120, frames[0]))

# Music: the audio files under App/VideoEditor/Audio/.
put('App/VideoEditor/Audio/tone_660.mp3', tone(2, 660))

# Font pack: ZIP/<name>.zip holds the font files at its root; covers under Cover/.
with open(FONT, 'rb') as f:
    put_zip('App/PhotoEditor/Fonts/ZIP/panton_light.zip', [('PantonLight.otf', f.read())])
put('App/PhotoEditor/Fonts/Cover/panton_light.png', solid(240, 80, (40, 40, 40)))

# More apps (icons and banners are paths relative to App/MoreApp/), this app's info, the ads setup.
put('App/MoreApp/Icon/photo_collage.png', solid(64, 64, (0, 150, 136)))
put('App/MoreApp/Icon/puzzle_blocks.png', solid(64, 64, (255, 152, 0)))
put('App/MoreApp/Banner/photo_collage.png', solid(320, 480, (0, 150, 136)))
put('App/MoreApp/Banner/puzzle_blocks.png', solid(320, 480, (255, 152, 0)))
put_json('App/MoreApp/apps.json', [
    {'name': 'Photo Collage', 'packageName': 'com.example.photocollage', 'storeName': 'Example Studio',
     'kind': 'app', 'icon': 'Icon/photo_collage.png', 'banner': 'Banner/photo_collage.png',
     'urlTarget': 'https://play.google.com/store/apps/details?id=com.example.photocollage',
     'description': 'Placeholder app: arrange photos in a grid.'},
    {'name': 'Puzzle Blocks', 'packageName': 'com.example.puzzleblocks', 'storeName': 'Example Studio',
     'kind': 'game', 'icon': 'Icon/puzzle_blocks.png', 'banner': 'Banner/puzzle_blocks.png',
     'urlTarget': 'https://play.google.com/store/apps/details?id=com.example.puzzleblocks',
     'description': 'Placeholder game: fit the blocks.'},
])
put_json('App/MoreApp/app_info.json', {
    'acc': 'Example Studio', 'versionCode': 13, 'forceUpdate': 'no',
    'updateVi': '<p>Phi&ecirc;n b&#7843;n m&#7899;i.</p>', 'updateEn': '<p>A new version is available.</p>',
    'urlSwitch': 'https://play.google.com/store/apps/details?id=com.videomaker.photos.music.videoeditor.slideshow'})
put_json('App/VideoEditor/Ads/advertisement.json', {
    'facebook': True, 'adMob': True, 'typeAdFirst': True,
    'fbAdsBanner': 'PLACEHOLDER_BANNER', 'fbAdsFull': 'PLACEHOLDER_FULL', 'fbAdsNative': 'PLACEHOLDER_NATIVE',
    'fbAdsRewarded': 'PLACEHOLDER_REWARDED', 'listCountryFacebookTarget': 'US,GB'})
print('wrote', os.path.normpath(ROOT))
