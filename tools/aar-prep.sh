#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test}
# into something a plain Maven build can use:
#   * classes.jar + libs/*.jar of every main AAR  -> unzipped into target/classes
#   * classes of test-only AARs (androidx.test:monitor, ...) -> target/test-classes
#   * app res + every AAR's res -> one aapt (v1) run: R.java for the app and for every
#     library package (--extra-packages) + the binary resource APK Robolectric loads
#   * com/android/tools/test_config.properties on the test class path
# Usage: aar-prep.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail

BASE=${1:?basedir}
OUT=${2:?build dir}
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_RES="$BASE/src/main/res"
APP_ASSETS="$BASE/src/main/assets"

AAR_MAIN="$OUT/aar/main"
AAR_TEST="$OUT/aar/test"
WORK="$OUT/aar/exploded"
GEN="$OUT/generated-sources/r"
CLASSES="$OUT/classes"
TEST_CLASSES="$OUT/test-classes"
RES_APK="$OUT/resources.ap_"

rm -rf "$WORK" "$GEN"
mkdir -p "$WORK" "$GEN" "$CLASSES" "$TEST_CLASSES"

# Highest API level whose framework attrs aapt can see (framework-res.apk is API 29).
MAX_API=29

explode() { # $1 = aar file, $2 = destination for its classes
  local aar=$1 dest=$2 name
  name=$(basename "$aar" .aar)
  local dir="$WORK/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$dest"
  done
  rm -f "$dest/module-info.class"   # a stray module descriptor would confuse javac
}

pkg_of() { # package attribute of an AndroidManifest.xml (text form in AARs)
  grep -o 'package="[^"]*"' "$1" | head -1 | sed 's/package="\(.*\)"/\1/'
}

# keep resource dirs aapt v1 + API-29 framework can compile: drop -vNN qualifiers > MAX_API,
# strip attributes that only exist in newer framework versions.
sanitize_res() { # $1 = src res dir, $2 = dest
  local src=$1 dst=$2 d q v
  mkdir -p "$dst"
  for d in "$src"/*/; do
    [ -d "$d" ] || continue
    q=$(basename "$d")
    v=$(echo "$q" | grep -o -- '-v[0-9]\+' | tr -dc '0-9' || true)
    if [ -n "$v" ] && [ "$v" -gt "$MAX_API" ]; then continue; fi
    cp -r "$d" "$dst/$q"
  done
}

# Rewrite aapt2-only syntax in all copied library res so aapt v1 (API 29) accepts it:
#   <macro name="m">v</macro> (material >= 1.7)   -> inlined at every @macro/m use, then dropped
#   <id name="x"/> (lifecycle, activity, savedstate) -> <item type="id" name="x"/>
#   <attr format=".." name="android:x"/> (constraintlayout) -> <attr name="android:x"/>
#   android:lStar (API 31, androidx.core >= 1.7)  -> usages removed, the styleable entry renamed
#                                                  to a local attr android_lStar (same R field name)
#   <dimen name="d">30%</dimen> (material)        -> <item type="dimen" format="fraction">
#   "@id/x" in layouts etc. (forward references, fine for aapt2) -> "@+id/x"
fix_res() { # $@ = sanitized res dirs
  perl -e '
    use strict; my %macro; my @files;
    for my $d (@ARGV) { push @files, split /\n/, `find "$d" -name "*.xml"`; }
    for my $f (@files) { next unless $f =~ m{/values[^/]*/[^/]+\.xml$};
      open my $h, "<", $f or die; local $/; my $t = <$h>; close $h;
      while ($t =~ m{<macro\s+name="([^"]+)"\s*>\s*(.*?)\s*</macro>}gs) { $macro{$1} = $2; } }
    for my $f (@files) {
      open my $h, "<", $f or die; local $/; my $t = <$h>; close $h; my $o = $t;
      $t =~ s{^\s*<macro\s+name="[^"]+"\s*>.*?</macro>\s*\n}{}gms;
      for (1..5) { last unless $t =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge; }
      $t =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      $t =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
      $t =~ s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
      $t =~ s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;  # keeps R.styleable.*_android_lStar
      $t =~ s{\s+android:lStar="[^"]*"}{}g;
      $t =~ s{^\s*<item name="android:lStar">.*?</item>\s*\n}{}gm;
      $t =~ s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
      $t =~ s{"\@id/}{"\@+id/}g unless $f =~ m{/values[^/]*/};   # aapt v1: no forward @id refs
      if ($t ne $o) { open my $w, ">", $f or die; print $w $t; close $w; } }
  ' "$@"
}

# the app's own res goes through the same rewriting (first -S wins in aapt v1)
sanitize_res "$APP_RES" "$WORK/res-app"
res_args=(-S "$WORK/res-app")
lib_rtxt=()
lib_manifests=()
main_names=" "
for aar in "$AAR_MAIN"/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  main_names+="$name "
  explode "$aar" "$CLASSES"
  dir="$WORK/$name"
  p=$(pkg_of "$dir/AndroidManifest.xml")
  [ -n "$p" ] && [ -f "$dir/R.txt" ] && lib_rtxt+=("$p=$dir/R.txt")
  [ -f "$dir/AndroidManifest.xml" ] && lib_manifests+=("$dir/AndroidManifest.xml")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    sanitize_res "$dir/res" "$WORK/res-$name"
    res_args+=(-S "$WORK/res-$name")
  fi
done

# AARs only reachable in test scope (robolectric -> androidx.test:monitor, espresso-idling-resource)
for aar in "$AAR_TEST"/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  case "$main_names" in *" $name "*) continue ;; esac
  explode "$aar" "$TEST_CLASSES"
done

all_res_dirs=()
for ((i = 1; i < ${#res_args[@]}; i += 2)); do all_res_dirs+=("${res_args[i]}"); done
fix_res "${all_res_dirs[@]}"

app_pkg=$(pkg_of "$MANIFEST")

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

# Library manifests are merged into the app's (Robolectric 4.18 parses the package -- components,
# meta-data such as Firebase's component registrars, permissions -- from the APK's manifest).
MERGED="$OUT/aar/AndroidManifest.xml"
java "$(dirname "$0")/MergeManifests.java" "$MANIFEST" "$MERGED" "${lib_manifests[@]}"

# aapt v1 knows the attributes of API 29 only: drop newer android:* attributes it rejects
# in the merged manifest (e.g. android:usesPermissionFlags, API 31) and try again.
for attempt in 1 2 3 4 5 6 7 8 9 10; do
  if aapt package -f -m --auto-add-overlay --no-version-vectors \
      -M "$MERGED" "${res_args[@]}" "${asset_args[@]}" \
      -I "$FRAMEWORK" -J "$GEN" -F "$RES_APK" --output-text-symbols "$OUT/aar" 2> "$OUT/aar/aapt.err"; then
    break
  fi
  bad=$(grep -o "No resource identifier found for attribute '[^']*' in package 'android'" "$OUT/aar/aapt.err" \
        | sed "s/.*attribute '\([^']*\)'.*/\1/" | sort -u)
  if [ -z "$bad" ] || ! grep -q "$MERGED" "$OUT/aar/aapt.err"; then cat "$OUT/aar/aapt.err" >&2; exit 1; fi
  for a in $bad; do
    echo "aar-prep: dropping android:$a (newer than API $MAX_API) from the merged manifest" >&2
    sed -i -E "s/[[:space:]]android:$a=\"[^\"]*\"//g" "$MERGED"
  done
done

# R classes of the libraries: only each library's own symbols (its R.txt), with the final
# ids/indices of the app's R.txt -- what AGP does; --extra-packages would give every
# library package a full copy of all ~45k symbols (120 MB of R.java for ~50 AARs).
perl -e '
  use strict;
  my ($appR, $gen, $appPkg, @libs) = @ARGV; my %id;
  open my $h, "<", $appR or die "$appR: $!";
  while (<$h>) { chomp; my ($k, $type, $name, $val) = /^(int\[\]|int) (\S+) (\S+) (.*)$/ or next; $id{"$type $name"} = $val; }
  my %syms;   # package -> { "type" -> { name -> kind } }
  for my $l (@libs) { my ($pkg, $rtxt) = split /=/, $l, 2; next if $pkg eq $appPkg;
    open my $r, "<", $rtxt or die; while (<$r>) { chomp; my ($k, $type, $name) = /^(int\[\]|int) (\S+) (\S+)/ or next; $syms{$pkg}{$type}{$name} = $k; } }
  my $missing = 0;
  for my $pkg (sort keys %syms) {
    my $dir = "$gen/" . ($pkg =~ s{\.}{/}gr); system("mkdir", "-p", $dir);
    open my $o, ">", "$dir/R.java" or die;
    print $o "/* generated by aar-prep.sh */\npackage $pkg;\n\npublic final class R {\n  private R() {}\n";
    for my $type (sort keys %{$syms{$pkg}}) {
      print $o "  public static final class $type {\n    private $type() {}\n";
      for my $name (sort keys %{$syms{$pkg}{$type}}) {
        my $k = $syms{$pkg}{$type}{$name}; my $v = $id{"$type $name"};
        if (!defined $v) { $missing++; $v = $k eq "int" ? "0" : "{ }"; }   # resource dropped (e.g. only in values-v31)
        print $o "    public static final $k $name = $v;\n";
      }
      print $o "  }\n";
    }
    print $o "}\n"; close $o;
  }
  print STDERR "aar-prep: ", scalar(keys %syms), " library R classes, $missing symbols not in the APK (set to 0)\n";
' "$OUT/aar/R.txt" "$GEN" "$app_pkg" "${lib_rtxt[@]}"

# The libraries of this project share the app's one res/ folder: each gets the same R under its own package.
app_r="$GEN/$(echo "$app_pkg" | tr . /)/R.java"
for lib in com.torvalin.cvs_communication com.torvalin.cvs_fragments com.torvalin.cvs_login; do
  mkdir -p "$GEN/$(echo "$lib" | tr . /)"
  sed "s/^package $app_pkg;/package $lib;/" "$app_r" > "$GEN/$(echo "$lib" | tr . /)/R.java"
done

mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MERGED
android_merged_resources=$APP_RES
android_merged_assets=$APP_ASSETS
android_resource_apk=$RES_APK
android_custom_package=$app_pkg
EOF
echo "aar-prep: $(ls "$AAR_MAIN" | wc -l) main AARs, resources -> $RES_APK"
